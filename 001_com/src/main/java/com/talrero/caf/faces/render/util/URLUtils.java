package com.talrero.caf.faces.render.util;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

/**
 * URLs of shared resources (images, scripts, style sheets) served by the web application.
 */
public class URLUtils {
    /** prefix of the paths that are relative to the front end */
    private static final String FRONT_END_PREFIX = "fe:";

    private URLUtils() {
    }

    /**
     * @return the URL of the resource path in the current application
     */
    public static String createSharedResourceURL(FacesContext ctx, String path) {
        return createSharedResourceURL(ctx, null, path);
    }

    /**
     * @param base the URL the path is relative to; null for the current application's context path
     * @return the URL of the resource path
     */
    public static String createSharedResourceURL(FacesContext ctx, String base, String path) {
        String prefix = (base != null) ? base : ctx.getExternalContext().getRequestContextPath();
        if (prefix.endsWith("/")) {
            prefix = prefix.substring(0, prefix.length() - 1);
        }
        return path.startsWith("/") ? prefix + path : prefix + "/" + path;
    }

    /**
     * @return for a path of the form <code>fe:/path</code>, the URL of the shared resource at the path; else null
     */
    public static String createSharedResourceURLforFe(FacesContext ctx, String path) {
        if (!path.startsWith(FRONT_END_PREFIX)) {
            return null;
        }
        return createSharedResourceURL(ctx, path.substring(FRONT_END_PREFIX.length()));
    }

    /**
     * @return the URL of the front end the request came in through: scheme, host, port and the application's
     *         context path
     */
    public static String getFrontEndURL(FacesContext ctx) {
        ExternalContext ec = ctx.getExternalContext();
        return ec.getRequestScheme() + "://" + ec.getRequestServerName() + ":" + ec.getRequestServerPort()
                + ec.getRequestContextPath();
    }
}
