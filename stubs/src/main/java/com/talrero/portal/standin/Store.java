/*
 * Stand-in for the portal server's (MWS) database: the one in-memory store of things (folders, items, principals,
 * skins, ...) with their ids, aliases and properties, which every stand-in service answers from.
 */
package com.talrero.portal.standin;

import com.talrero.portal.service.meta2.thing.IThingID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Store {
    /** base type id of each known xtype */
    private static final String[][] TYPES = { { "folder", "1" }, { "content", "4" }, { "user", "11" },
            { "group", "12" }, { "role", "13" } };
    private static final Pattern URI = Pattern.compile("/meta/default/[^/]+/0*(\\d+)");
    private static final Store INSTANCE = new Store();

    private final Map<Integer, Thing> things = new LinkedHashMap<Integer, Thing>();
    private final Map<String, Thing> aliases = new HashMap<String, Thing>();
    private int nextID = 1;

    public static Store instance() {
        return INSTANCE;
    }

    /** Empties the store. */
    public synchronized void clear() {
        things.clear();
        aliases.clear();
        nextID = 1;
    }

    /**
     * Adds a thing under the parent (null for a top thing).
     */
    public synchronized Thing create(String xtype, Thing parent, String name, Map<String, Object> properties) {
        ThingID id = new ThingID(nextID++, typeID(xtype), xtype);
        IThingID parentID = (parent != null) ? parent.getThingID() : null;
        Thing thing = SavedSearchThing.XTYPE.equals(xtype) ? new SavedSearchThing(id, name, parentID)
                : "shell".equals(xtype) ? new ShellThing(id, name, parentID) : new Thing(id, name, parentID);
        thing.getProperties().putAll(properties);
        things.put(thing.getThingID().getDbID(), thing);
        return thing;
    }

    /** @return the thing of the database id, or null */
    public synchronized Thing get(int dbID) {
        return things.get(dbID);
    }

    /** Removes the thing, the things under it and their aliases. */
    public synchronized void remove(Thing thing) {
        for (Thing child : children(thing)) {
            remove(child);
        }
        things.remove(thing.getThingID().getDbID());
        aliases.values().removeIf(t -> t == thing);
    }

    public synchronized void addAlias(String alias, Thing thing) {
        aliases.put(alias, thing);
    }

    /** @return the aliases of the thing, in name order */
    public synchronized List<String> aliases(Thing thing) {
        List<String> names = new ArrayList<String>();
        for (Map.Entry<String, Thing> e : aliases.entrySet()) {
            if (e.getValue() == thing) {
                names.add(e.getKey());
            }
        }
        Collections.sort(names);
        return names;
    }

    /**
     * @param idOrAlias an alias or the string form of a thing's URI
     * @return the thing, or null
     */
    public synchronized Thing find(String idOrAlias) {
        Thing thing = aliases.get(idOrAlias);
        Matcher m = URI.matcher(idOrAlias);
        if (thing == null && m.matches()) {
            thing = things.get(Integer.valueOf(m.group(1)));
        }
        return thing;
    }

    /** @return the thing's children, in the order they were added */
    public synchronized List<Thing> children(Thing parent) {
        List<Thing> children = new ArrayList<Thing>();
        for (Thing thing : things.values()) {
            if (parent.getThingID().equals(thing.getParentID())) {
                children.add(thing);
            }
        }
        return children;
    }

    /** @return the child of that name, or null */
    public synchronized Thing child(Thing parent, String name) {
        for (Thing thing : children(parent)) {
            if (name.equals(thing.getName())) {
                return thing;
            }
        }
        return null;
    }

    /** @return the things of the xtype, in the order they were added */
    public synchronized List<Thing> all(String xtype) {
        List<Thing> all = new ArrayList<Thing>();
        for (Thing thing : things.values()) {
            if (thing.getXType().equals(xtype)) {
                all.add(thing);
            }
        }
        return all;
    }

    /** @return the first thing of the xtype with that name, or null */
    public synchronized Thing byName(String xtype, String name) {
        for (Thing thing : all(xtype)) {
            if (thing.getName().equals(name)) {
                return thing;
            }
        }
        return null;
    }

    /** @return the base type id of the xtype (0 when it is not a known one) */
    private static int typeID(String xtype) {
        for (String[] type : TYPES) {
            if (type[0].equals(xtype)) {
                return Integer.parseInt(type[1]);
            }
        }
        return 0;
    }
}
