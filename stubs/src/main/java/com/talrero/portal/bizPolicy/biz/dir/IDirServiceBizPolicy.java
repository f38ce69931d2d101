/*
 * Stand-in for the portal server (MWS) API: the policy ("directoryservice") that searches a directory service page
 * by page.
 */
package com.talrero.portal.bizPolicy.biz.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IPagingCookie;

public interface IDirServiceBizPolicy {
    IPagingCookie getPagingCookie(IContext ctx, IThingID dirService, String name, int start, int pageSize, String sort,
            String order, boolean b) throws PortalException;

    /**
     * @param type 0 users, 1 groups
     * @return the page of the principals matching the keywords that the cookie asks for (start counts from 1)
     */
    IDirPrincipalList searchDirectory(IContext ctx, IThingID dirService, int type, String query, IPagingCookie cookie)
            throws PortalException;

    IDirPrincipalList searchDirectoryRefined(IContext ctx, IThingID dirService, int type,
            com.talrero.common.search.query.ISearchQuery query, IPagingCookie cookie) throws PortalException;
}
