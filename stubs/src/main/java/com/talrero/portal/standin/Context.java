/*
 * Stand-in for the portal server (MWS): the context of a portal user, kept in the HTTP session or made for a thread.
 */
package com.talrero.portal.standin;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.zallador.g11n.util.iContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Context implements IContext {
    private final Thing user;
    private final boolean admin;
    private final boolean login;
    private final Map<String, Object> requestAttributes = Collections.synchronizedMap(new HashMap<String, Object>());
    private final Map<String, Object> sessionAttributes = Collections.synchronizedMap(new HashMap<String, Object>());
    private volatile Locale locale;
    private volatile IURI currentResource;
    private volatile ITraits traits = ContextProvider.ACCESS_CHECKED_TRAITS;
    private final AuthInfo principalData = new AuthInfo();

    /**
     * @param user  the user thing, or null for an anonymous context
     * @param admin whether it is an administrator's session
     * @param login whether the user signed in for it
     */
    public Context(Thing user, boolean admin, boolean login) {
        this.user = user;
        this.admin = admin;
        this.login = login;
        if (login) {
            principalData.put("authType", AccessMechanics.FORM);
        }
    }

    public IThingID getUserID() {
        return (user != null) ? user.getThingID() : null;
    }

    public String getUserName() {
        return (user != null) ? user.getName() : null;
    }

    public boolean isAdminSession() {
        return admin;
    }

    public boolean isAnonymous() {
        return user == null || user == Store.instance().find("dir.guest.user");
    }

    public boolean isAuthenticated() {
        return !isAnonymous();
    }

    public boolean isLoginSession() {
        return login;
    }

    /**
     * @return the locale set on the context, else the user's "locale" property, else the portal's default locale
     */
    public Locale getLocale() {
        Object userLocale = (user != null) ? user.getProperties().get("locale") : null;
        if (locale != null) {
            return locale;
        } else if (userLocale != null) {
            return Locale.forLanguageTag(userLocale.toString().replace('_', '-'));
        }
        return PortalSystem.getComponentProvider(IGlobalProvider.class).getDefaultLocale();
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public IURI getCurrentResource() {
        return currentResource;
    }

    public void setCurrentResource(IURI uri) {
        currentResource = uri;
    }

    public String getCurrentResourceType() {
        Thing thing = BasicMechanics.thingOrNull(currentResource);
        return (thing != null) ? thing.getXType() : null;
    }

    public IURI getUserDirectoryURI() {
        return (user != null) ? user.getThingID() : null;
    }

    /**
     * @return how and from where the user came in (see ContextProvider)
     */
    public AuthInfo getInternalPrincipalData() {
        return principalData;
    }

    public Object getAttribute(String name, int scope) {
        return getAttributes(scope).get(name);
    }

    public void setAttribute(String name, Object value, int scope) {
        getAttributes(scope).put(name, value);
    }

    public void removeAttribute(String name, int scope) {
        getAttributes(scope).remove(name);
    }

    /**
     * @param scope 0 for the current request (emptied when it ends), 1 for the session
     */
    public Map<String, Object> getAttributes(int scope) {
        return (scope == 0) ? requestAttributes : sessionAttributes;
    }

    public ITraits getTraits() {
        return traits;
    }

    public void setTraits(ITraits traits) {
        this.traits = traits;
    }

    public iContext getiContext() {
        return new iContext(getLocale());
    }
}
