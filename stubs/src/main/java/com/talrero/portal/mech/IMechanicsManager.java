/*
 * Stand-in for the portal server (MWS) API: finds the mechanics by name or by the resource they act on.
 */
package com.talrero.portal.mech;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IURI;

public interface IMechanicsManager {
    IMechanics getMechanics(String name) throws PortalException;

    IMechanics getMechanics(IURI uri) throws PortalException;
}
