/*
 * Stand-in for the portal server (MWS): hands out the contexts of the store's users; an HTTP session keeps its
 * context (a guest's until the user signs in), and each thread has its current one.
 */
package com.talrero.portal.standin;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.system.PortalSystem;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ContextProvider implements IContextProvider {
    /** traits of a context whose operations are access checked */
    static final ITraits ACCESS_CHECKED_TRAITS = () -> true;
    private static final ITraits ACCESS_FREE_TRAITS = () -> false;
    private static final String SESSION_KEY = Context.class.getName();

    private final ThreadLocal<IContext> current = new ThreadLocal<IContext>();

    public IContext acquireContext(boolean create) throws PortalException {
        IWebApplication webApp = PortalSystem.getComponentProvider(IWebApplication.class);
        HttpServletRequest request = webApp.getPortalServlet().getCurrentRequestForThread();
        IContext ctx = current.get();
        if (ctx == null && request != null) {
            ctx = acquireContext(request);
        } else if (ctx == null && create) {
            ctx = new Context(Store.instance().find("dir.guest.user"), false, false);
            current.set(ctx);
        }
        return ctx;
    }

    public IContext acquireContext(HttpServletRequest request) {
        HttpSession session = request.getSession(true);
        IContext ctx = (IContext) session.getAttribute(SESSION_KEY);
        if (ctx == null) {
            ctx = cameFrom(request, new Context(Store.instance().find("dir.guest.user"), false, false));
            session.setAttribute(SESSION_KEY, ctx);
        }
        return ctx;
    }

    /**
     * Signs the user in for the request's session when the password matches the user's "password" property.
     *
     * @return whether the user signed in
     */
    public boolean signIn(HttpServletRequest request, String userName, String password) {
        Thing user = Store.instance().byName("user", userName);
        if (user == null || !password.equals(user.getProperties().get("password"))) {
            return false;
        }
        request.getSession(true).setAttribute(SESSION_KEY, cameFrom(request, new Context(user, false, true)));
        return true;
    }

    /**
     * @return the context, its principal data holding the address of the request's client
     */
    private static Context cameFrom(HttpServletRequest request, Context ctx) {
        ctx.getInternalPrincipalData().put("remoteAddr", request.getRemoteAddr());
        return ctx;
    }

    public IContext acquireContext(String userName) throws PortalException {
        return makeCurrent(Store.instance().byName("user", userName), userName);
    }

    public IContext acquireContextByDN(String dn, boolean b1, boolean b2) throws PortalException {
        return makeCurrent(DirectorySystem.thingByDN(dn, 0), dn);
    }

    public IContext acquireContextByAlias(String alias, boolean b1, boolean b2) throws PortalException {
        return makeCurrent(Store.instance().find(alias), alias);
    }

    /**
     * @return an administrator's context for the user aliased dir.admin.user (not made current)
     */
    public IContext acquireAdminContext() throws PortalException {
        Thing admin = Store.instance().find("dir.admin.user");
        if (admin == null) {
            throw new BizException("No administrator (dir.admin.user)");
        }
        return new Context(admin, true, false);
    }

    public IContext getCurrentContextForThread() {
        return current.get();
    }

    public void setCurrentContext(IContext context) {
        if (context == null) {
            current.remove();
        } else {
            current.set(context);
        }
    }

    public ITraits getSingletonTraits(SingletonTraits which) {
        return ACCESS_FREE_TRAITS;
    }

    private IContext makeCurrent(Thing user, String name) throws BizException {
        if (user == null) {
            throw new BizException("No such user: " + name);
        }
        IContext ctx = new Context(user, false, false);
        current.set(ctx);
        return ctx;
    }
}
