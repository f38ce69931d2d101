/*
 * Stand-in for the portal server (MWS): its web application and portal servlet; the request and response of each
 * thread are set by the PortalFilter; the current resource is the thread's context's; an error the portal holds for a
 * context is an ExceptionBean in the context's request attribute named after the ExceptionBean class. The portal
 * servlet's configuration is the PortalFilter's; the portlet container holds the applications the host deploys.
 */
package com.talrero.portal.standin;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.framework.ICurrentResourceResolver;
import com.talrero.portal.framework.IErrorManager;
import com.talrero.portal.framework.IPortalServlet;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.error.ExceptionBean;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.Enumeration;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebApplication implements IWebApplication, IPortalServlet, ICurrentResourceResolver, IErrorManager,
        ServletConfig {
    private final ThreadLocal<HttpServletRequest> request = new ThreadLocal<HttpServletRequest>();
    private final ThreadLocal<HttpServletResponse> response = new ThreadLocal<HttpServletResponse>();
    private final PresentationManager presentationManager = new PresentationManager();
    private final PortletContainer portletContainer = new PortletContainer();
    private volatile FilterConfig filterConfig;

    /** Makes the request and response the thread's current ones. */
    public void enter(HttpServletRequest req, HttpServletResponse resp) {
        request.set(req);
        response.set(resp);
    }

    /** Forgets the thread's request and response. */
    public void leave() {
        request.remove();
        response.remove();
    }

    public IPortalServlet getPortalServlet() {
        return this;
    }

    public PresentationManager getPresManager() {
        return presentationManager;
    }

    public IErrorManager getErrorManager() {
        return this;
    }

    public ICurrentResourceResolver getCurrentResourceResolver() {
        return this;
    }

    public HttpServletRequest getCurrentRequestForThread() {
        return request.get();
    }

    public HttpServletResponse getCurrentResponseForThread() {
        return response.get();
    }

    public IURI getCurrentResource() {
        IContext ctx = PortalSystem.getComponentProvider(IContextProvider.class).getCurrentContextForThread();
        return (ctx != null) ? ctx.getCurrentResource() : null;
    }

    public void setCurrentResource(IURI uri) {
        IContext ctx = PortalSystem.getComponentProvider(IContextProvider.class).getCurrentContextForThread();
        if (ctx != null) {
            ctx.setCurrentResource(uri);
        }
    }

    public boolean hasExceptionBean(IContext ctx) {
        return getExceptionBean(ctx) != null;
    }

    public Object getExceptionBean(IContext ctx) {
        return ctx.getAttribute(ExceptionBean.class.getName(), 0);
    }

    public PortletContainer getPortletContainer() {
        return portletContainer;
    }

    /** Takes the portal filter's configuration as the portal servlet's. */
    public void init(FilterConfig config) {
        filterConfig = config;
    }

    public ServletConfig getServletConfig() {
        return this;
    }

    public String getServletName() {
        return filterConfig.getFilterName();
    }

    public ServletContext getServletContext() {
        return filterConfig.getServletContext();
    }

    public String getInitParameter(String name) {
        return filterConfig.getInitParameter(name);
    }

    public Enumeration<String> getInitParameterNames() {
        return filterConfig.getInitParameterNames();
    }
}
