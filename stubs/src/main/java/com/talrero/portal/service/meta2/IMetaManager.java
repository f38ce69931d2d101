/*
 * Stand-in for the portal server (MWS) API: the meta data (thing) service.
 */
package com.talrero.portal.service.meta2;

public interface IMetaManager {
    IMetaContext getDefaultContext();
}
