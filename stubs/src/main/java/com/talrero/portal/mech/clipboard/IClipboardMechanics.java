/*
 * Stand-in for the portal server (MWS) API: the clipboard of a context's user.
 */
package com.talrero.portal.mech.clipboard;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.mech.IMechanics;

public interface IClipboardMechanics extends IMechanics {
    /** @return the URI of the user's clipboard */
    String getClipboardInfo(IContext ctx) throws PortalException;
}
