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
        Thing user = (ctx.getUserID() != null) ? Store.instance().find(ctx.getUserID().toString()) : null;
        Object skinName = (user != null) ? user.getProperties().get("skin") : null;
        Thing skin = Store.instance().find((skinName != null) ? skinName.toString() : "skin.default");
        Object value = (skin != null) ? skin.getProperties().get(property) : null;
        return (value != null) ? value.toString() : null;
    }
}
