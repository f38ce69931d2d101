/*
 * Stand-in for the portal server (MWS): the principal data of a context, a map whose "authType" and "remoteAddr"
 * entries say how and from where the user came in.
 */
package com.talrero.portal.standin;

import com.talrero.portal.framework.auth.IAuthInfo;

import java.util.HashMap;

public class AuthInfo extends HashMap<String, String> implements IAuthInfo {
    private static final long serialVersionUID = 1L;

    public String getAuthType() {
        return get("authType");
    }

    public String getRemoteAddr() {
        return get("remoteAddr");
    }
}
