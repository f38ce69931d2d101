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
     * Adds a thing under the parent.
     *
     * @param props the thing's "name" and "xtype", and its other properties
     * @return the new thing's id
     */
    IThingID createChild(IContext ctx, IThingID parent, Map<String, Object> props) throws PortalException;
}
