/*
 * Stand-in for the portal server (MWS): the mechanics of the store's things (items), registered under their xtype.
 */
package com.talrero.portal.standin;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;

import java.util.List;

public class BasicMechanics implements IBasicMechanics {
    public String getListProperty(IView view, String property) throws PortalException {
        Object value = view.getProperty(property);
        return (value != null) ? value.toString() : null;
    }

    public String getHierachicalUri(IURI uri) throws PortalException {
        Thing thing = thing(uri);
        StringBuilder path = new StringBuilder();
        for (; thing.getParentID() != null; thing = Store.instance().get(thing.getParentID().getDbID())) {
            path.insert(0, "/" + thing.getName());
        }
        List<String> aliases = Store.instance().aliases(thing);
        return (aliases.isEmpty() ? thing.getName() : aliases.get(0)) + path;
    }

    /** @return the thing of the URI */
    static Thing thing(IURI uri) throws MetaException {
        Thing thing = (uri != null) ? Store.instance().find(uri.toString()) : null;
        if (thing == null) {
            throw new MetaException("No such thing: " + uri);
        }
        return thing;
    }
}
