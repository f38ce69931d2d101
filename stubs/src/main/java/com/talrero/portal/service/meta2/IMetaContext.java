/*
 * Stand-in for the portal server (MWS) API: the services of a meta data context.
 */
package com.talrero.portal.service.meta2;

public interface IMetaContext {
    IThingIDService getThingIDService();

    IUserService getUserService();

    IXTypeService getXTypeService();
}
