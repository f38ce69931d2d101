/*
 * Stand-in for the portal server (MWS) API: the policy ("directorysystem") that finds principals across the
 * directory services.
 */
package com.talrero.portal.bizPolicy.biz.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;

public interface IDirSystemBizPolicy {
    IDirPrincipal lookupPrincipalByURI(IContext ctx, IURI uri) throws PortalException;

    IDirPrincipal lookupPrincipalByDN(IContext ctx, String dn, int type) throws PortalException;

    IDirPrincipal lookupPrincipalByID(IContext ctx, String id, int type) throws PortalException;

    IDirPrincipal lookupPrincipalByAlias(IContext ctx, String alias) throws PortalException;

    IThingIDList listPrincipalAttributeProviders(IContext ctx, int principalType) throws BizException;
}
