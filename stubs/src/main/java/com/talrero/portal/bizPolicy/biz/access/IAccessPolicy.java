/*
 * Stand-in for the portal server (MWS) API: the business policy of access rights to resources.
 */
package com.talrero.portal.bizPolicy.biz.access;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

import java.util.Collection;
import java.util.List;

public interface IAccessPolicy {
    /**
     * @return the numbers of the rights the principal (user, group, role) is given on the resource
     */
    Collection<Integer> getAccessEx(IContext ctx, IThingID resource, IURI principal) throws PortalException;

    /**
     * Takes away the rights given to the principals on the resource.
     */
    void removeAces(IContext ctx, IThingID resource, List<? extends IURI> principals, boolean b) throws PortalException;
}
