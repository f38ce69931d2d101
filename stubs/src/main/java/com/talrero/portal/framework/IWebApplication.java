/*
 * Stand-in for the portal server (MWS) API: the portal's web application.
 */
package com.talrero.portal.framework;

public interface IWebApplication {
    IPortalServlet getPortalServlet();

    IPresentationManager getPresManager();

    IErrorManager getErrorManager();

    ICurrentResourceResolver getCurrentResourceResolver();

    IPortletContainer getPortletContainer();
}
