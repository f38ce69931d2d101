/*
 * Stand-in for the portal server (MWS) API: the business policy of aliases (names that point at a resource).
 */
package com.talrero.portal.bizPolicy.biz.alias;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.system.IURI;

public interface IAliasPolicy2 {
    /**
     * @return the aliases of the resource (none: an empty array)
     */
    String[] listAliases(IContext ctx, IURI uri) throws PortalException;
}
