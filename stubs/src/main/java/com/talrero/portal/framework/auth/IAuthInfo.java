/*
 * Stand-in for the portal server (MWS) API: the sign-in data of a context's user.
 */
package com.talrero.portal.framework.auth;

import com.talrero.portal.bizPolicy.IPrincipalData;

public interface IAuthInfo extends IPrincipalData {
    /** @return the name of the authentication scheme the user signed in with */
    String getAuthType();
}
