/*
 * Stand-in for the portal server (MWS): the clipboard mechanics. A user's clipboard is the child "clipboard" of the
 * user's thing, made when it is first asked for.
 */
package com.talrero.portal.standin;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.mech.clipboard.IClipboardMechanics;

import java.util.HashMap;

public class ClipboardMechanics implements IClipboardMechanics {
    public String getClipboardInfo(IContext ctx) {
        Store store = Store.instance();
        synchronized (store) {
            Thing user = store.find(ctx.getUserID().toString());
            Thing clipboard = store.child(user, "clipboard");
            if (clipboard == null) {
                clipboard = store.create("clipboard", user, "clipboard", new HashMap<String, Object>());
            }
            return clipboard.getThingID().toString();
        }
    }
}
