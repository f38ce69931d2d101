/*
 * Stand-in for the portal server (MWS) API: the portlet container, which holds the deployed portlet applications.
 */
package com.talrero.portal.framework;

import com.talrero.portal.framework.portletcontainer.IPortletApplication;

public interface IPortletContainer {
    /**
     * @return the portlet application deployed under the name, or null
     */
    IPortletApplication getPortletApplication(String name);
}
