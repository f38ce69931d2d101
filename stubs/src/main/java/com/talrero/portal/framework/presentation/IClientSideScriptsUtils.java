/*
 * Stand-in for the portal server (MWS) API: the OSGi service behind the portal's page scripts.
 */
package com.talrero.portal.framework.presentation;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

public interface IClientSideScriptsUtils {
    boolean hasSetStartPageRights(IContext ctx) throws PortalException;

    List<String> listPopupMenuItems(IContext ctx) throws PortalException;

    /**
     * @return the URL of a script for the locale and version, encoded for the response
     */
    String encodeURL(String url, HttpServletResponse response, Locale locale, String version) throws PortalException;
}
