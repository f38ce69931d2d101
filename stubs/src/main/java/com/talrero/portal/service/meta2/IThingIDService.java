/*
 * Stand-in for the portal server (MWS) API: turns database ids into thing ids.
 */
package com.talrero.portal.service.meta2;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;

public interface IThingIDService {
    IThingID convertToCurrentFormat(int dbID) throws PortalException;
}
