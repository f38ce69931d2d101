/*
 * Stand-in for the portal server (MWS) API: a principal (user 0, group 1, role 2) of a directory service, a view of
 * its properties.
 */
package com.talrero.portal.service.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;

public interface IDirPrincipal extends IView {
    IURI getDirectoryURI() throws PortalException;

    String getDN() throws PortalException;

    String getName() throws PortalException;

    String getEmail() throws PortalException;

    /**
     * @return 0 for a user, 1 for a group, 2 for a role
     */
    int getType() throws PortalException;

    IThingID getDirectoryPrincipalID() throws PortalException;

    IThingID getDirectoryServiceThingID() throws PortalException;
}
