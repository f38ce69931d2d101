/*
 * Stand-in for the portal server (MWS) API: a role, given by a role provider.
 */
package com.talrero.portal.service.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;

public interface IDirRole extends IDirPrincipal {
    IThingID getRoleProviderID() throws PortalException;
}
