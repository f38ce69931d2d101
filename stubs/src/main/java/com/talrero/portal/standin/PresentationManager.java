/*
 * Stand-in for the portal server (MWS): the presentation manager; page data computed from the request, the browser
 * from its User-Agent, presentation components registered by name, and the default sub-renderer of resources.
 */
package com.talrero.portal.standin;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.framework.IPresentationManager;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.framework.presentation.ISubRenderer;
import com.talrero.portal.framework.session.IBrowserBean;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

public class PresentationManager implements IPresentationManager {
    private final Map<String, IComponent> components = new ConcurrentHashMap<String, IComponent>();
    private final ISubRenderer defaultSubRenderer = new ResourceSubRenderer();

    public void register(String name, IComponent component) {
        components.put(name, component);
    }

    public IComponent getComponent(String name) {
        return components.get(name);
    }

    public IPresentationData getPresentationData(HttpServletRequest request) {
        return new PresentationData(request);
    }

    /** @return the browser its User-Agent header names; type "ieN" is Internet Explorer N */
    public IBrowserBean getBrowserBean(HttpServletRequest request) {
        String agent = String.valueOf(request.getHeader("User-Agent"));
        return type -> agent.contains("MSIE " + type.substring(2) + ".");
    }

    public ISubRenderer resolveDefaultSubRenderer(IContext ctx, IURI resource) {
        return defaultSubRenderer;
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

        /** @return the current skin's "systemTitle" */
        public String getSystemTitle() {
            return skinProperty("systemTitle");
        }

        /** @return the current skin's "images" (the path of its images) */
        public String getImages() {
            return skinProperty("images");
        }

        private String skinProperty(String name) {
            IContext ctx = PortalSystem.getComponentProvider(IContextProvider.class).getCurrentContextForThread();
            return (ctx != null) ? new SkinMechanics().getCurrentRawProperty(ctx, name) : null;
        }
    }
}
