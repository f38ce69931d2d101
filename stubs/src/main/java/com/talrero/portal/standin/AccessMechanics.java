/*
 * Stand-in for the portal server (MWS): the access mechanics with its one authentication scheme, "form": a user
 * signs in with the username and password parameters of a request and out with the parameter method=logout (both
 * handled by the PortalFilter).
 */
package com.talrero.portal.standin;

import com.talrero.portal.framework.auth.IAuthInfo;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.IAuthChallengeResponse;
import com.talrero.portal.mech.access.IAuthScheme;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class AccessMechanics implements IAccessMechanics, IAuthScheme, IAuthChallengeResponse {
    static final String FORM = "form";

    public IAuthScheme getAuthScheme(String authType) {
        return FORM.equals(authType) ? this : null;
    }

    public IAuthChallengeResponse getAuthChallengeResponse() {
        return this;
    }

    /** @return the requested page with method=logout */
    public String getLogoutURL(HttpServletRequest request) {
        return request.getRequestURI() + "?method=logout";
    }

    /** The sign-in data of a context: the name of its scheme under "authType". */
    static class AuthInfo extends HashMap<String, Object> implements IAuthInfo {
        private static final long serialVersionUID = 1L;

        AuthInfo(String authType) {
            put("authType", authType);
        }

        public String getAuthType() {
            return (String) get("authType");
        }
    }
}
