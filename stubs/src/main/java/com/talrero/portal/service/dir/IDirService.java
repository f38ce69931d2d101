/*
 * Stand-in for the portal server (MWS) API: a directory service (a store of users, groups and roles).
 */
package com.talrero.portal.service.dir;

import com.talrero.portal.PortalException;

public interface IDirService {
    IDirConfig getDirConfig() throws PortalException;

    boolean isSystemDirectory() throws PortalException;

    IDirQueryProvider getDirQueryProvider() throws PortalException;
}
