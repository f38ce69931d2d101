/*
 * Stand-in for the portal server (MWS): the presentation manager; page data computed from the request, and
 * presentation components registered by name.
 */
package com.talrero.portal.standin;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.framework.IPresentationManager;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

public class PresentationManager implements IPresentationManager {
    private final Map<String, IComponent> components = new ConcurrentHashMap<String, IComponent>();

    public void register(String name, IComponent component) {
        components.put(name, component);
    }

    public IComponent getComponent(String name) {
        return components.get(name);
    }

    public IPresentationData getPresentationData(HttpServletRequest request) {
        return new PresentationData(request);
    }

    /** The page data of one request. */
    static class PresentationData implements IPresentationData {
        private final HttpServletRequest request;

        PresentationData(HttpServletRequest request) {
            this.request = request;
        }

        /** @return the current resource of the thread's context */
        public IURI getResourceURI() {
            IContext ctx = PortalSystem.getComponentProvider(IContextProvider.class).getCurrentContextForThread();
            return (ctx != null) ? ctx.getCurrentResource() : null;
        }

        /** @return the context path: the portal servlet answers at the root of the application */
        public String getCanonicalServletPath() {
            return request.getContextPath();
        }

        public String getRequestedServerURL() {
            return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort();
        }

        /** @return the requested path with its query string */
        public String getCurrentRequestURL() {
            String query = request.getQueryString();
            return (query != null) ? request.getRequestURI() + "?" + query : request.getRequestURI();
        }
    }
}
