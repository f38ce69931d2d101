/*
 * Stand-in for the portal server (MWS) API: the context of a portal user (who, locale, current resource, attributes).
 */
package com.talrero.portal.bizPolicy;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.zallador.g11n.util.iContext;

import java.util.Locale;
import java.util.Map;

public interface IContext {
    IThingID getUserID();

    String getUserName();

    boolean isAdminSession();

    boolean isAnonymous();

    boolean isAuthenticated();

    boolean isLoginSession();

    Locale getLocale();

    void setLocale(Locale locale);

    IURI getCurrentResource();

    void setCurrentResource(IURI uri);

    String getCurrentResourceType();

    IURI getUserDirectoryURI();

    IPrincipalData getInternalPrincipalData();

    /**
     * @param scope 0 for the current request, 1 for the session
     */
    Object getAttribute(String name, int scope);

    void setAttribute(String name, Object value, int scope);

    void removeAttribute(String name, int scope);

    @SuppressWarnings("rawtypes")
    Map getAttributes(int scope);

    ITraits getTraits();

    void setTraits(ITraits traits);

    /** @return the cultural context of the user's locale */
    iContext getiContext();
}
