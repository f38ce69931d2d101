/*
 * Stand-in for the portal server (MWS): a thing of the store with its name, parent and properties.
 */
package com.talrero.portal.standin;

import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IView;

import java.sql.Time;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Thing implements IThing {
    private final ThingID id;
    private final IThingID parentID;
    private final Map<String, Object> properties = new ConcurrentHashMap<String, Object>();
    private final Map<String, RightSet> aces = new ConcurrentHashMap<String, RightSet>();
    private volatile String name;
    private final long lastModified = System.currentTimeMillis();

    Thing(ThingID id, String name, IThingID parentID) {
        this.id = id;
        this.name = name;
        this.parentID = parentID;
    }

    public String getName() {
        return name;
    }

    public String getName(String locale) {
        return name;
    }

    /** Renames the thing (its path follows). */
    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return (String) properties.get("description");
    }

    public String getDescription(String locale) {
        return getDescription();
    }

    public IThingID getParentID() {
        return parentID;
    }

    public IThingID getThingID() {
        return id;
    }

    public String getXType() {
        return id.getXType();
    }

    public Time getLastModifiedDate() {
        return new Time(lastModified);
    }

    /** @return the thing's own properties (live: changes are kept) */
    public Map<String, Object> getProperties() {
        return properties;
    }

    /** @return the rights given on the thing (live), by the URI (toString) of the principal they are given to */
    public Map<String, RightSet> getAces() {
        return aces;
    }

    /**
     * @return a view of the thing: its own properties with name, description (null when not set), dbID, parentID,
     *         URI, xtype and lastModifiedDate
     */
    public IView view() {
        Map<String, Object> props = new LinkedHashMap<String, Object>(properties);
        props.put("name", name);
        props.put("description", getDescription());
        props.put("dbID", id.getDbID());
        if (parentID != null) {
            props.put("parentID", parentID);
        }
        props.put("URI", id);
        props.put("xtype", getXType());
        props.put("lastModifiedDate", new Date(lastModified));
        return new View(id, props);
    }
}
