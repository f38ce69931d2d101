/*
 * Stand-in for the portal server (MWS) API: the policy ("principal") of the principals: members, memberships, icon.
 */
package com.talrero.portal.bizPolicy.biz.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.system.IURI;

import java.util.List;

public interface IPrincipalBizPolicy {
    List<?> getMembers(IContext ctx, IURI principal) throws BizException;

    List<?> getGroupMembership(IContext ctx, IURI principal) throws BizException;

    List<?> getRoleMembership(IContext ctx, IURI principal) throws BizException;

    String getIcon(IContext ctx, IURI uri, String kind) throws PortalException;
}
