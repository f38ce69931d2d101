package com.talrero.caf.faces.render.util;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.themes.ISkinMechanics;
import com.talrero.portal.system.PortalSystem;

import javax.faces.FacesException;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

/**
 * URLs of shared resources (images, scripts, style sheets) served by the web application.
 */
public class URLUtils {
    /** prefix of the paths that are relative to the front end */
    private static final String FRONT_END_PREFIX = "fe:";
    /** prefix of the paths of the current skin's files */
    private static final String SKIN_PREFIX = "/skin/";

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
        // A trailing slash is dropped and exactly one slash joins the parts: base "/app/" with
        // "img/a.gif" gives "/app/img/a.gif".
        if (prefix.endsWith("/")) {
            prefix = prefix.substring(0, prefix.length() - 1);
        }
        return path.startsWith("/") ? prefix + path : prefix + "/" + path;
    }

    /**
     * @return for a path of the form <code>fe:/path</code>, the URL of the shared resource at the path (the path as
     *         it is when it already starts with the context path, as one {@link #createSharedResourceURL} made); else
     *         null
     */
    public static String createSharedResourceURLforFe(FacesContext ctx, String path) {
        // Paths without the fe: prefix give null.
        if (!path.startsWith(FRONT_END_PREFIX)) {
            return null;
        }
        String rest = path.substring(FRONT_END_PREFIX.length());
        // The "/" is added so that "/application/x" does not pass for context "/app". With context
        // "/app", "fe:/app/img/x.gif" stays "/app/img/x.gif" and "fe:img/x.gif" becomes
        // "/app/img/x.gif".
        return rest.startsWith(ctx.getExternalContext().getRequestContextPath() + "/") ? rest
                : createSharedResourceURL(ctx, rest);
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

    /**
     * @param image the name of an image, such as <code>move-right.gif</code>
     * @return whether the current skin has its own file for the image (its property <code>images/&lt;image&gt;</code>)
     */
    public static boolean isImageSkinned(FacesContext ctx, String image) {
        String file = getSkinFile("images/" + image);
        // An empty skin property counts as no file of its own.
        return file != null && file.length() > 0;
    }

    /**
     * @param path a path of the front end, or <code>/skin/&lt;property&gt;</code> for the current skin's file of the
     *        property
     * @return the path of the image relative to the front end (a page takes it prefixed with <code>fe:</code>)
     */
    public static String encodeImageURL(FacesContext ctx, String path) {
        // "/skin/images/a.gif" looks up the property "images/a.gif". When the skin has no file for
        // it, the path comes back unchanged.
        String file = path.startsWith(SKIN_PREFIX) ? getSkinFile(path.substring(SKIN_PREFIX.length())) : null;
        return (file != null && file.length() > 0) ? file : path;
    }

    /**
     * @return the current skin's file for the property, or null (also when there is no portal context)
     */
    private static String getSkinFile(String property) {
        try {
            IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
            IContext portalContext = cp.acquireContext(false);
            // Without a portal context no skin is looked up.
            if (portalContext == null) {
                return null;
            }
            IMechanicsManager mm = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
            return ((ISkinMechanics) mm.getMechanics("wm_xt_skin")).getCurrentClientProperty(portalContext, property);
        } catch (PortalException e) {
            // The portal error is wrapped unchecked, so rendering code need not declare it.
            throw new FacesException(e);
        }
    }
}
