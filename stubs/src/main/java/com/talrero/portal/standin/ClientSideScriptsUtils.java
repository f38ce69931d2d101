/*
 * Stand-in for the portal server's (MWS) OSGi service behind the page scripts: signed-in users may set their start
 * page; the popup menu lists the current shell's "popupMenuItems" (space-separated); a script's URL carries the locale
 * and the version as parameters.
 */
package com.talrero.portal.standin;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.presentation.IClientSideScriptsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

public class ClientSideScriptsUtils implements IClientSideScriptsUtils {
    public boolean hasSetStartPageRights(IContext ctx) {
        return ctx.isAuthenticated();
    }

    public List<String> listPopupMenuItems(IContext ctx) {
        Thing shell = SkinMechanics.current(ctx, "shell");
        Object items = (shell != null) ? shell.getProperties().get("popupMenuItems") : null;
        return (items != null) ? Arrays.asList(items.toString().trim().split("\\s+")) : new ArrayList<String>();
    }

    public String encodeURL(String url, HttpServletResponse response, Locale locale, String version) {
        String query = "locale=" + locale.toLanguageTag() + ((version != null) ? "&v=" + version : "");
        return response.encodeURL(url + (url.contains("?") ? "&" : "?") + query);
    }
}
