/*
 * Stand-in for the portal server (MWS) API: the portal system, where its component providers are registered and
 * found by their type, and where names, aliases and paths are turned into resource URIs of the stand-in's store.
 */
package com.talrero.portal.system;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.standin.Store;
import com.talrero.portal.standin.Thing;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

public class PortalSystem {
    private static final PortalSystem INSTANCE = new PortalSystem();
    private static final Map<Class<?>, Object> providers = new ConcurrentHashMap<Class<?>, Object>();
    private static final ContainerConfig containerConfig = new ContainerConfig();

    private PortalSystem() {
    }

    public static PortalSystem getPortalSystem() {
        return INSTANCE;
    }

    /**
     * @return the provider registered for the type, or null
     */
    public static <T> T getComponentProvider(Class<T> type) {
        return type.cast(providers.get(type));
    }

    public static <T> void setComponentProvider(Class<T> type, T provider) {
        providers.put(type, provider);
    }

    public static IBizPolicyManager getBizPolicyProvider() {
        return getComponentProvider(IBizPolicyManager.class);
    }

    /**
     * @return false: the portal code runs as in a portal server (the stand-in), not as a library
     */
    public static boolean isLibraryMode() {
        return false;
    }

    /**
     * @return the container configuration; its volumes are null (outside a container)
     */
    public static ContainerConfig getContainerConfig() {
        return containerConfig;
    }

    /**
     * Looks a message up in the bundle named after the class, in the locale of the thread's portal context (else the
     * portal's default locale), and fills in its {0}-style arguments.
     */
    public static String localizeMessage(Class<?> bundle, String key, Object[] args, boolean b) {
        Locale locale = Locale.getDefault();
        IContextProvider cp = getComponentProvider(IContextProvider.class);
        IContext ctx = (cp != null) ? cp.getCurrentContextForThread() : null;
        IGlobalProvider gp = getComponentProvider(IGlobalProvider.class);
        if (ctx != null) {
            locale = ctx.getLocale();
        } else if (gp != null) {
            locale = gp.getDefaultLocale();
        }
        String text = ResourceBundle.getBundle(bundle.getName(), locale, bundle.getClassLoader()).getString(key);
        return (args == null || args.length == 0) ? text : new MessageFormat(text, locale).format(args);
    }

    /**
     * @param idOrAlias an alias, or the string form of a resource URI
     * @return the URI of the resource, or null when there is none
     */
    public IURI acquireURI(String idOrAlias) throws PortalException {
        Thing thing = (idOrAlias != null) ? Store.instance().find(idOrAlias) : null;
        return (thing != null) ? thing.getThingID() : null;
    }

    /**
     * @param path an alias or resource URI, optionally followed by /child/grandchild names
     * @return the URI of the resource at the path, or null when there is none
     */
    public IURI resolveURIByPath(String path) throws PortalException {
        IURI uri = acquireURI(path);
        if (uri != null || path == null) {
            return uri;
        }
        String[] names = path.replaceFirst("^/+", "").split("/+");
        Thing thing = Store.instance().find(names[0]);
        for (int i = 1; thing != null && i < names.length; i++) {
            thing = Store.instance().child(thing, names[i]);
        }
        return (thing != null) ? thing.getThingID() : null;
    }

    /**
     * @return the thing (IThing) the URI names, or null
     */
    public Object lookup(IURI uri) throws PortalException {
        return (uri != null) ? Store.instance().find(uri.toString()) : null;
    }
}
