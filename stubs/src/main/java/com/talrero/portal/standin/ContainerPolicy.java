/*
 * Stand-in for the portal server (MWS): the business policy of folders: unique names, new children.
 */
package com.talrero.portal.standin;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ContainerPolicy extends BasicPolicy implements IContainerPolicy {
    /**
     * @return the name, else the first of "base (2).ext", "base (3).ext", ... that no child of the parent has
     */
    public String createUniqueName(IContext ctx, IThingID parent, String name) throws PortalException {
        Thing container = BasicMechanics.thing(parent);
        int dot = name.lastIndexOf('.');
        String base = (dot > 0) ? name.substring(0, dot) : name;
        String extension = (dot > 0) ? name.substring(dot) : "";
        String unique = name;
        for (int n = 2; Store.instance().child(container, unique) != null; n++) {
            unique = base + " (" + n + ")" + extension;
        }
        return unique;
    }

    /**
     * Adds a child of the xtype and name the properties give, owned by the context's user (property owner), when the
     * user may change the parent (checkWrite); the policy of the child's xtype takes its other properties.
     */
    public IThingID createChild(IContext ctx, IThingID parent, Map<String, Object> props) throws PortalException {
        Map<String, Object> properties = new HashMap<String, Object>(props);
        Thing container = checkWrite(ctx, BasicMechanics.thing(parent));
        Thing child = Store.instance().create((String) properties.remove("xtype"), container,
                (String) properties.remove("name"), Collections.<String, Object>emptyMap());
        child.getProperties().put("owner", ctx.getUserID().toString());
        IBasicPolicy policy = (IBasicPolicy) PortalSystem.getBizPolicyProvider().getBizPolicy(child.getThingID());
        policy.updateProperties(ctx, child.getThingID(), properties);
        return child.getThingID();
    }
}
