/*
 * Stand-in for the portal server (MWS) API: what the portal knows of a context's principal beyond the user.
 */
package com.talrero.portal.bizPolicy;

public interface IPrincipalData {
}
