/*
 * Stand-in for the portal server (MWS) API: finds the business policies by name or by the resource they act on.
 */
package com.talrero.portal.bizPolicy.biz;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.system.IURI;

public interface IBizPolicyManager {
    Object getBizPolicy(String name) throws BizException;

    Object getBizPolicy(IURI uri) throws BizException;

    Object getComponent(String name) throws PortalException;
}
