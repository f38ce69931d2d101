/*
 * Stand-in for the portal server's (MWS) portal servlet and sign-in: for each request it sets the thread's request,
 * response and portal context (the session's; a guest's until a request carries a matching username and password,
 * and again after one carries method=logout).
 */
package com.talrero.portal.standin;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.system.PortalSystem;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PortalFilter implements Filter {
    public void init(FilterConfig config) {
        ((WebApplication) PortalSystem.getComponentProvider(IWebApplication.class)).init(config);
    }

    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        WebApplication webApp = (WebApplication) PortalSystem.getComponentProvider(IWebApplication.class);
        ContextProvider cp = (ContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
        webApp.enter(request, (HttpServletResponse) resp);
        try {
            if ("logout".equals(request.getParameter("method")) && request.getSession(false) != null) {
                request.getSession(false).invalidate();
            }
            String user = request.getParameter("username");
            String password = request.getParameter("password");
            if (user != null && password != null) {
                cp.signIn(request, user, password);
            }
            IContext ctx = cp.acquireContext(request);
            cp.setCurrentContext(ctx);
            try {
                chain.doFilter(req, resp);
            } finally {
                ctx.getAttributes(0).clear();
            }
        } finally {
            cp.setCurrentContext(null);
            webApp.leave();
        }
    }

    public void destroy() {
    }
}
