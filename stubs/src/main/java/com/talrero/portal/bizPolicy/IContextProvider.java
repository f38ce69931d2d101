/*
 * Stand-in for the portal server (MWS) API: hands out portal contexts and keeps the current one per thread.
 */
package com.talrero.portal.bizPolicy;

import com.talrero.portal.PortalException;

import javax.servlet.http.HttpServletRequest;

public interface IContextProvider {
    enum SingletonTraits {
        ACCESS_FREE_TRAITS
    }

    /**
     * @return the thread's current context; without one, the current request's; without a request, a guest
     *         context when create is true, else null
     */
    IContext acquireContext(boolean create) throws PortalException;

    IContext acquireContext(HttpServletRequest request) throws PortalException;

    IContext acquireContext(String userName) throws PortalException;

    IContext acquireContextByDN(String dn, boolean b1, boolean b2) throws PortalException;

    IContext acquireContextByAlias(String alias, boolean b1, boolean b2) throws PortalException;

    IContext acquireAdminContext() throws PortalException;

    IContext getCurrentContextForThread();

    void setCurrentContext(IContext context);

    ITraits getSingletonTraits(SingletonTraits which);
}
