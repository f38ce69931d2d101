/*
 * Stand-in for the portal server (MWS) API: a provider of roles.
 */
package com.talrero.portal.service.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IURI;

public interface IRoleProvider {
    boolean supportsRoleMembershipLookup();

    /**
     * @param user the URI of the user in his directory
     */
    boolean isMemberOfRole(IURI user, IDirRole role) throws PortalException;
}
