/*
 * Stand-in for the portal server (MWS) API: the users the meta data service knows of.
 */
package com.talrero.portal.service.meta2;

import com.talrero.portal.service.meta2.thing.IThingID;

public interface IUserService {
    IThingID getAdminUserID();
}
