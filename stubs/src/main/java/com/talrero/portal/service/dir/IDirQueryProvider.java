/*
 * Stand-in for the portal server (MWS) API: looks up the principals of a directory service by their IDs.
 */
package com.talrero.portal.service.dir;

import com.talrero.portal.PortalException;

public interface IDirQueryProvider {
    /**
     * @return the principal of any type with the ID, or null
     */
    IDirPrincipal lookupByID(String id) throws PortalException;

    /**
     * @return the principal of the type (0 user, 1 group, 2 role) with the ID, or null
     */
    IDirPrincipal lookupByID(int type, String id) throws PortalException;
}
