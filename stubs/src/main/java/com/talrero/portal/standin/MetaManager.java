/*
 * Stand-in for the portal server (MWS): the meta data service and its default context, over the store.
 */
package com.talrero.portal.standin;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IThingIDService;
import com.talrero.portal.service.meta2.IUserService;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;

public class MetaManager implements IMetaManager, IMetaContext, IThingIDService, IUserService, IXTypeService {
    public IMetaContext getDefaultContext() {
        return this;
    }

    public IThingIDService getThingIDService() {
        return this;
    }

    public IUserService getUserService() {
        return this;
    }

    public IXTypeService getXTypeService() {
        return this;
    }

    public IThingID convertToCurrentFormat(int dbID) throws PortalException {
        Thing thing = Store.instance().get(dbID);
        if (thing == null) {
            throw new MetaException("No thing with id " + dbID);
        }
        return thing.getThingID();
    }

    /** @return the id of the user aliased dir.admin.user, or null */
    public IThingID getAdminUserID() {
        Thing admin = Store.instance().find("dir.admin.user");
        return (admin != null) ? admin.getThingID() : null;
    }

    /** @return the base type id itself: the stand-in numbers no xtypes, and canAddChild ignores the number */
    public int getDefaultXTypeIDForTypeID(int typeID) throws PortalException {
        return typeID;
    }
}
