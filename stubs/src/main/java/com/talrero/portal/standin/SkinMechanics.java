/*
 * Stand-in for the portal server (MWS): the skin mechanics. The current skin is the thing named by the user's "skin"
 * property (an alias or URI), else the one aliased skin.default; its properties map each skin property to a value.
 */
package com.talrero.portal.standin;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.mech.themes.ISkinMechanics;

public class SkinMechanics implements ISkinMechanics {
    public String getCurrentClientProperty(IContext ctx, String property) {
        return getCurrentRawProperty(ctx, property);
    }

    public String getCurrentRawProperty(IContext ctx, String property) {
        Thing skin = current(ctx, "skin");
        Object value = (skin != null) ? skin.getProperties().get(property) : null;
        return (value != null) ? value.toString() : null;
    }

    /**
     * @param kind "skin" or "shell"
     * @return the thing named by the user's property of that kind, else the one aliased kind.default, or null
     */
    static Thing current(IContext ctx, String kind) {
        Thing user = BasicMechanics.thingOrNull(ctx.getUserID());
        Object name = (user != null) ? user.getProperties().get(kind) : null;
        return Store.instance().find((name != null) ? name.toString() : kind + ".default");
    }
}
