/*
 * Stand-in for the portal server (MWS) API: what the portal keeps of how a context's user signed in.
 */
package com.talrero.portal.bizPolicy;

public interface IPrincipalData {
}
