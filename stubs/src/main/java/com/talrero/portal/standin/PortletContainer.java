/*
 * Stand-in for the portal server's (MWS) portlet container: the portlet applications the host deploys, each the
 * servlet context and class loader of one of its web applications, by name.
 */
package com.talrero.portal.standin;

import com.talrero.portal.framework.IPortletContainer;
import com.talrero.portal.framework.portletcontainer.IPortletApplication;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

public class PortletContainer implements IPortletContainer {
    private final Map<String, IPortletApplication> applications = new ConcurrentHashMap<String, IPortletApplication>();

    /**
     * Deploys a web application of the host as the portlet application of the name.
     */
    public void register(String name, ServletContext context, ClassLoader classLoader) {
        applications.put(name, new IPortletApplication() {
            public ServletContext getServletContext() {
                return context;
            }

            public ClassLoader getClassLoader() {
                return classLoader;
            }
        });
    }

    public IPortletApplication getPortletApplication(String name) {
        return applications.get(name);
    }
}
