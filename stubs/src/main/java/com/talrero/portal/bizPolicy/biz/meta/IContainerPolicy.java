/*
 * Stand-in for the portal server (MWS) API: the business policy of things that hold children.
 */
package com.talrero.portal.bizPolicy.biz.meta;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.service.meta2.thing.IThingID;

import java.util.Map;

public interface IContainerPolicy extends IBasicPolicy {
    /**
     * @return the name, or a name made from it that no child of the parent has
     */
    String createUniqueName(IContext ctx, IThingID parent, String name) throws PortalException;

    /**
     * @param props the child's xtype ("xtype"), name ("name") and properties
     * @return the new child's ID
     */
    IThingID createChild(IContext ctx, IThingID parent, Map<String, Object> props) throws PortalException;
}
