/*
 * Stand-in for the portal server (MWS): the id of a thing of the store; its string form is its URI.
 */
package com.talrero.portal.standin;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;

public class ThingID implements IThingID {
    private static final long serialVersionUID = 1L;

    private final int dbID;
    private final int typeID;
    private final String xtype;

    public ThingID(int dbID, int typeID, String xtype) {
        this.dbID = dbID;
        this.typeID = typeID;
        this.xtype = xtype;
    }

    public IThing getThing() throws MetaException {
        Thing thing = Store.instance().get(dbID);
        if (thing == null) {
            throw new MetaException("No such thing: " + this);
        }
        return thing;
    }

    public int getDbID() {
        return dbID;
    }

    public int getTypeID() {
        return typeID;
    }

    /** @return the name of the thing's xtype */
    public String getXType() {
        return xtype;
    }

    public IMetaContext getMetaContext() {
        return PortalSystem.getComponentProvider(IMetaManager.class).getDefaultContext();
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof ThingID) && ((ThingID) o).dbID == dbID;
    }

    @Override
    public int hashCode() {
        return dbID;
    }

    @Override
    public String toString() {
        return String.format("/meta/default/%s/%010d", xtype, dbID);
    }
}
