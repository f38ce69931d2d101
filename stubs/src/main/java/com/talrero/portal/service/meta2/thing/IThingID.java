/*
 * Stand-in for the portal server (MWS) API: the id (and URI) of a thing.
 */
package com.talrero.portal.service.meta2.thing;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.system.IURI;

public interface IThingID extends IURI {
    IThing getThing() throws MetaException;

    int getDbID();

    int getTypeID();

    IMetaContext getMetaContext();
}
