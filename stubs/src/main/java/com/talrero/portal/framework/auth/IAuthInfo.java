/*
 * Stand-in for the portal server (MWS) API: how, and from where, a context's user came in.
 */
package com.talrero.portal.framework.auth;

import com.talrero.portal.bizPolicy.IPrincipalData;

public interface IAuthInfo extends IPrincipalData {
    /**
     * @return the name of the scheme the user signed in with, or null
     */
    String getAuthType();

    /**
     * @return the address of the client the user's requests come from
     */
    String getRemoteAddr();
}
