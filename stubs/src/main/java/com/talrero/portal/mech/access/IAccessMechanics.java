/*
 * Stand-in for the portal server (MWS) API: the mechanics ("access") of access rights to resources and of the
 * authentication schemes.
 */
package com.talrero.portal.mech.access;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

import java.util.List;

public interface IAccessMechanics extends IMechanics {
    /**
     * Gives each principal (user, group, role) the rights on the resource.
     *
     * @param replace whether the rights replace those the principal had (else they are added to them)
     * @param granted the rights given
     * @param denied  the rights taken away
     * @param other   further rights (not kept by the stand-in)
     */
    void setAcesEx(IThingID resource, List<? extends IURI> principals, boolean replace, RightSet granted,
            RightSet denied, RightSet other) throws PortalException;

    /** @return the scheme of the authentication type, or null */
    IAuthScheme getAuthScheme(String authType) throws PortalException;
}
