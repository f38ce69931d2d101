/*
 * Stand-in for the portal server (MWS): the mechanics, registered by name; a resource's mechanics is the one
 * registered under the name of its xtype.
 */
package com.talrero.portal.standin;

import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.system.IURI;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MechanicsManager implements IMechanicsManager {
    private final Map<String, IMechanics> mechanics = new ConcurrentHashMap<String, IMechanics>();

    /**
     * @param name a mechanics name ("wm_xt_skin", "access", ...) or an xtype name ("folder", "content", ...)
     */
    public void register(String name, IMechanics m) {
        mechanics.put(name, m);
    }

    public IMechanics getMechanics(String name) {
        return mechanics.get(name);
    }

    public IMechanics getMechanics(IURI uri) {
        Thing thing = BasicMechanics.thingOrNull(uri);
        return (thing != null) ? mechanics.get(thing.getXType()) : null;
    }
}
