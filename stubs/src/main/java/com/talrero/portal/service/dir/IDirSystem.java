/*
 * Stand-in for the portal server (MWS) API: the directory system: its directory services, role system and
 * principal attribute providers.
 */
package com.talrero.portal.service.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;

public interface IDirSystem {
    IThingIDList getDirectoryServices() throws PortalException;

    /**
     * @return the directory services the user may search
     */
    IThingIDList getDirectoryServices(IThingID user) throws PortalException;

    IDirService getDirectoryServiceFromThingID(IThingID id) throws PortalException;

    IRoleSystem getRoleSystem();

    /**
     * @return the attribute provider of the thing, or null when the thing is none
     */
    IPrincipalAttributeProvider getPrincipalAttributeProvider(IThingID papID) throws PortalException;

    /**
     * @return the principal (IDirPrincipal) of the URI, or null when it names none
     */
    Object lookup(IURI uri) throws PortalException;
}
