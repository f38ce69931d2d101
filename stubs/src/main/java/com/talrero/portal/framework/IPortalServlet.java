/*
 * Stand-in for the portal server (MWS) API: the portal servlet, which keeps the request and response of each thread.
 */
package com.talrero.portal.framework;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IPortalServlet {
    HttpServletRequest getCurrentRequestForThread();

    HttpServletResponse getCurrentResponseForThread();

    ServletConfig getServletConfig();
}
