/*
 * Stand-in for the portal server (MWS): the presentation manager; page data computed from the request, the browser
 * from its User-Agent, and the default sub-renderer of resources.
 */
package com.talrero.portal.standin;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.framework.IPresentationManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.framework.presentation.ISubRenderer;
import com.talrero.portal.framework.session.IBrowserBean;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import javax.servlet.http.HttpServletRequest;

public class PresentationManager implements IPresentationManager {
    private final ISubRenderer defaultSubRenderer = new ResourceSubRenderer();

    public IComponent getComponent(String name) {
        return null; // no presentation components are deployed in the stand-in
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
            return PortalSystem.getComponentProvider(IWebApplication.class).getCurrentResourceResolver()
                    .getCurrentResource();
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
