/*
 * Stand-in for the portal server (MWS): the shell mechanics. The current shell is the thing named by the user's
 * "shell" property (an alias or URI), else the one aliased shell.default; the shell's property named after a section
 * (header, footer, ...) holds the alias or URI of the folder that lays the section out.
 */
package com.talrero.portal.standin;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.mech.themes.IShellMechanics;
import com.talrero.portal.system.IURI;

public class ShellMechanics implements IShellMechanics {
    public IURI getCurrentShellURI(IContext ctx) {
        Thing shell = SkinMechanics.current(ctx, "shell");
        return (shell != null) ? shell.getThingID() : null;
    }

    public String getCurrentShellLayout(IContext ctx, String section) {
        Thing shell = SkinMechanics.current(ctx, "shell");
        Object layout = (shell != null) ? shell.getProperties().get(section) : null;
        return (layout != null) ? layout.toString() : null;
    }
}
