/*
 * Stand-in for the portal server (MWS): the business policy of the store's things (items), registered under their
 * xtype: views (those of the mechanics registered under the thing's xtype), property updates and icons (the icon of a
 * thing is that of its xtype, /images/<xtype>.png). Changes are refused (BizException) to a user who may not make
 * them (AccessPolicy.may), unless the context's traits free it from access checks.
 */
package com.talrero.portal.standin;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.biz.view.IViewablePolicy;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.Map;

public class BasicPolicy implements IBasicPolicy, IViewablePolicy {
    public IView view(IContext ctx, IURI uri) throws PortalException {
        IViewableMechanics mechanics = (IViewableMechanics) PortalSystem.getComponentProvider(IMechanicsManager.class)
                .getMechanics(uri);
        return (mechanics != null) ? mechanics.view(uri) : null;
    }

    public void updateProperties(IContext ctx, IURI uri, Map<String, Object> props) throws PortalException {
        Thing thing = checkWrite(ctx, BasicMechanics.thing(uri));
        Map<String, Object> properties = thing.getProperties();
        for (Map.Entry<String, Object> e : props.entrySet()) {
            if ("name".equals(e.getKey()) && e.getValue() != null) {
                thing.setName(e.getValue().toString());
            } else if (e.getValue() == null) {
                properties.remove(e.getKey());
            } else {
                properties.put(e.getKey(), e.getValue());
            }
        }
    }

    public String getIcon(IContext ctx, IURI uri, String kind) throws PortalException {
        return icon(BasicMechanics.thing(uri));
    }

    /** @return the icon of the thing's xtype */
    static String icon(Thing thing) {
        return "/images/" + thing.getXType() + ".png";
    }

    public void delete(IContext ctx, IURI uri) throws PortalException {
        Store.instance().remove(checkWrite(ctx, BasicMechanics.thing(uri)));
    }

    /**
     * @return the thing, when the context's user may change it or the context is free of access checks
     * @throws BizException otherwise
     */
    static Thing checkWrite(IContext ctx, Thing thing) throws BizException {
        if (ctx.getTraits().hasAccess() && !AccessPolicy.may(ctx.getUserID(), thing, AccessPolicy.WRITE)) {
            throw new BizException("Access denied: " + ctx.getUserID() + " may not change " + thing.getName());
        }
        return thing;
    }

    /**
     * @return whether the user may change the thing (AccessPolicy.may), as the operations asked about (addChild,
     *         delete, updateProperties) do
     */
    public boolean canUser(IContext ctx, IURI uri, String operation, String arg) throws PortalException {
        return AccessPolicy.may(ctx.getUserID(), BasicMechanics.thing(uri), AccessPolicy.WRITE);
    }
}
