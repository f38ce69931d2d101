package com.talrero.caf.faces.context;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers around the current faces context: resource bundles, localized messages and error reporting.
 */
public class ContextUtils {
    private static final Logger log = LoggerFactory.getLogger(ContextUtils.class);

    /**
     * Only static helpers; no instances.
     */
    private ContextUtils() {
    }

    /**
     * @return the faces context of the current request, or null outside one
     */
    public static FacesContext getFacesContext() {
        return FacesContext.getCurrentInstance();
    }

    /**
     * Loads a resource bundle for the locale of the context's view (the default locale without a context or view),
     * through the thread's context class loader.
     *
     * @throws java.util.MissingResourceException when there is no such bundle
     */
    public static ResourceBundle findBundle(FacesContext ctx, String baseName) {
        // The thread's context class loader is tried first; a thread without one falls back to the
        // loader of this class.
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) {
            cl = ContextUtils.class.getClassLoader();
        }
        return ResourceBundle.getBundle(baseName, getLocale(ctx), cl);
    }

    /**
     * Looks a message up in a bundle and fills in its {0}-style arguments when some are given.
     *
     * @param ctx     the faces context, or null to use the default locale
     * @param isError whether the message describes an error
     * @throws java.util.MissingResourceException when the bundle or the key is missing
     */
    public static String localizeMessage(FacesContext ctx, String bundle, String key, Object[] args, boolean isError) {
        String text = findBundle(ctx, bundle).getString(key);
        // Without arguments the text is returned as written, so quotes and braces in it are not
        // read as MessageFormat syntax. With arguments, a single quote must be doubled in the
        // bundle to appear.
        if (args == null || args.length == 0) {
            return text;
        }
        // Numbers and dates in the arguments are formatted for the view's locale.
        return new MessageFormat(text, getLocale(ctx)).format(args);
    }

    /**
     * Logs the error and, inside a faces request, shows it on the page.
     */
    public static void error(Throwable t) {
        // Some throwables carry no message; their toString, which starts with the class name,
        // stands in.
        error(t.getMessage() != null ? t.getMessage() : t.toString(), t);
    }

    /**
     * Logs the error and, inside a faces request, shows it on the page.
     */
    public static void error(String msg) {
        error(msg, null);
    }

    /**
     * Logs the error and, inside a faces request, shows it on the page.
     */
    public static void error(String msg, Throwable t) {
        // Logged even outside a faces request, where no message can be shown.
        log.error(msg, t);
        FacesContext ctx = getFacesContext();
        if (ctx != null) {
            // A null client id makes this a global message, not one tied to a component.
            ctx.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, t != null ? t.toString() : null));
        }
    }

    private static Locale getLocale(FacesContext ctx) {
        // A missing context, view or view locale all lead to the default locale.
        UIViewRoot root = ctx != null ? ctx.getViewRoot() : null;
        return root != null && root.getLocale() != null ? root.getLocale() : Locale.getDefault();
    }
}
