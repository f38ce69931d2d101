/*
 * Stand-in for the portal server (MWS) API: a deployed portlet application (a web application of the portal).
 */
package com.talrero.portal.framework.portletcontainer;

import javax.servlet.ServletContext;

public interface IPortletApplication {
    ServletContext getServletContext();

    ClassLoader getClassLoader();
}
