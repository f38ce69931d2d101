/*
 * Stand-in for the portal server (MWS) API: the shell (page chrome) current for a context.
 */
package com.talrero.portal.mech.themes;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.system.IURI;

public interface IShellMechanics extends IMechanics {
    IURI getCurrentShellURI(IContext ctx) throws PortalException;

    /**
     * @return the alias or URI of the folder that lays out the section (header, footer, ...) of the current shell,
     *         or null
     */
    String getCurrentShellLayout(IContext ctx, String section) throws PortalException;
}
