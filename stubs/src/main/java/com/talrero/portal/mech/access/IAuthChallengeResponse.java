/*
 * Stand-in for the portal server (MWS) API: the sign-in and sign-out exchange of an authentication scheme.
 */
package com.talrero.portal.mech.access;

import javax.servlet.http.HttpServletRequest;

public interface IAuthChallengeResponse {
    /** @return the URL that signs the request's user out */
    String getLogoutURL(HttpServletRequest request);
}
