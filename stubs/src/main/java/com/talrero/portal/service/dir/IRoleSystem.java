/*
 * Stand-in for the portal server (MWS) API: the roles of all role providers.
 */
package com.talrero.portal.service.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;

public interface IRoleSystem {
    IPagingCookie createRoleCookie(IContext ctx) throws PortalException;

    IListView<IDirRole> lookupRoles(IPagingCookie cookie, int max) throws PortalException;

    /**
     * @param regex the roles' names must match it (all roles when empty)
     */
    IListView<IDirRole> lookupRoles(IPagingCookie cookie, int max, String regex) throws PortalException;

    IRoleProvider getRoleProviderFromThing(IThingID id) throws PortalException;

    /**
     * @param id the role's alias, URI or name
     * @throws PortalException when there is no such role
     */
    IDirRole lookupRoleByID(String id) throws PortalException;
}
