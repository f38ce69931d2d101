/*
 * Stand-in for the portal server (MWS) API: the extended types (xtypes) of things.
 */
package com.talrero.portal.service.meta2;

import com.talrero.portal.PortalException;

public interface IXTypeService {
    /** @return the id of the default xtype of a base type (4: content) */
    int getDefaultXTypeIDForTypeID(int typeID) throws PortalException;
}
