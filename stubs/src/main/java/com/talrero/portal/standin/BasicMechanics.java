/*
 * Stand-in for the portal server (MWS): the mechanics of the store's things (items, and the base of the folders' and
 * the principals' mechanics), registered under their xtype.
 */
package com.talrero.portal.standin;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;

public class BasicMechanics implements IBasicMechanics {
    public String getListProperty(IView view, String property) throws PortalException {
        Object value = view.getProperty(property);
        return (value != null) ? value.toString() : "";
    }

    /** @return the names of the thing and its ancestors, from the top, each after a / */
    public String getHierachicalUri(IURI uri) {
        String path = "";
        for (Thing t = thingOrNull(uri); t != null; t = thingOrNull(t.getParentID())) {
            path = "/" + t.getName() + path;
        }
        return path;
    }

    /** @return the thing's URI */
    public String getLink(IURI uri) {
        return String.valueOf(uri);
    }

    public IView view(IURI uri) {
        Thing thing = thingOrNull(uri);
        return (thing != null) ? thing.view() : null;
    }

    /** @return the thing of the URI, or null */
    static Thing thingOrNull(IURI uri) {
        return (uri != null) ? Store.instance().find(uri.toString()) : null;
    }

    /** @return the thing of the URI */
    static Thing thing(IURI uri) throws MetaException {
        Thing thing = thingOrNull(uri);
        if (thing == null) {
            throw new MetaException("No such thing: " + uri);
        }
        return thing;
    }
}
