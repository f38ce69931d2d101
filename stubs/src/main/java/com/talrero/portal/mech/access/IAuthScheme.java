/*
 * Stand-in for the portal server (MWS) API: an authentication scheme.
 */
package com.talrero.portal.mech.access;

public interface IAuthScheme {
    IAuthChallengeResponse getAuthChallengeResponse();
}
