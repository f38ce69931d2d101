/*
 * Stand-in for the portal server (MWS): the business policy of folders: adds things under them.
 */
package com.talrero.portal.standin;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.service.meta2.thing.IThingID;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ContainerPolicy extends BasicPolicy implements IContainerPolicy {
    /** Adds the thing; properties given null are left out. */
    public IThingID createChild(IContext ctx, IThingID parent, Map<String, Object> props) throws PortalException {
        Map<String, Object> properties = new HashMap<String, Object>(props);
        properties.values().removeIf(Objects::isNull);
        String name = (String) properties.remove("name");
        String xtype = (String) properties.remove("xtype");
        return Store.instance().create(xtype, BasicMechanics.thing(parent), name, properties).getThingID();
    }
}
