/*
 * Stand-in for the portal server (MWS) API: the access mechanics (authentication schemes).
 */
package com.talrero.portal.mech.access;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;

public interface IAccessMechanics extends IMechanics {
    /** @return the scheme of the authentication type, or null */
    IAuthScheme getAuthScheme(String authType) throws PortalException;
}
