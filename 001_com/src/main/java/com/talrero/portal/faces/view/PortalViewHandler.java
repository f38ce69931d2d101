/*
 * Wraps the JSF view handler so that the locale, action URLs and some resource URLs come from the
 * portal. calculateLocale prefers the locale of an existing portal context. For non-portlet
 * requests, getActionURL returns the portal's current request URL while the context marks
 * shell-template rendering. getResourceURL maps "/skin/" paths to properties of the current skin
 * and other paths to shared resource URLs. Each method falls back to the wrapped handler when the
 * portal gives no answer, and portal components are looked up through PortalSystem on every call.
 */
package com.talrero.portal.faces.view;

import com.talrero.caf.faces.render.util.URLUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.framework.IPortalServlet;
import com.talrero.portal.framework.IPresentationManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.themes.ISkinMechanics;
import com.talrero.portal.system.PortalSystem;

import java.util.Locale;

import javax.faces.FacesException;
import javax.faces.application.ViewHandler;
import javax.faces.application.ViewHandlerWrapper;
import javax.faces.context.FacesContext;
import javax.portlet.PortletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This ViewHandler wraps the parent ViewHandler and adapts it to the portal:
 * - the locale is taken from the portal context when available.
 * - while a shell template is rendered, the action URL is the current portal request URL.
 * - resource paths starting with "/skin/" are resolved against the current skin.
 */
public class PortalViewHandler extends ViewHandlerWrapper {

    /**
     * Prefix marking resource paths that name a skin property rather than a file.
     */
    public static final String SKIN_PREFIX = "/skin/";
    /**
     * Skin properties under this sub-path are read as raw values even when they look like file
     * names.
     */
    public static final String ALT_PREFIX = "alt/";

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    protected ViewHandler m_parent;

    public PortalViewHandler(ViewHandler parent) {
        m_parent = parent;
    }

    @Override
    public ViewHandler getWrapped() {
        return m_parent;
    }

    @Override
    public Locale calculateLocale(FacesContext context) {

        try {
            IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
            IContext mwsContext = cp != null ? cp.acquireContext(false) : null;
            if (mwsContext != null) {
                Locale locale = mwsContext.getLocale();
                // A context without a locale falls through to the wrapped handler's calculation.
                if (locale != null)
                    return locale;
            }
        } catch (PortalException e) {
            // Lookup failures are only logged; the locale then comes from the wrapped handler.
            logger.warn("Failed to calculate Locale", e);

        }

        return super.calculateLocale(context);

    }

    @Override
    public String getActionURL(FacesContext context, String viewId) {
        // Portlet responses skip this block and go straight to the wrapped handler.
        if (!(context.getExternalContext().getResponse() instanceof PortletResponse)) {
            IWebApplication webApp = (IWebApplication) PortalSystem.getComponentProvider(IWebApplication.class);
            IPortalServlet mwsServlet = webApp.getPortalServlet();
            // With no request bound to this thread, the wrapped handler's URL is used.
            HttpServletRequest httpRequest = mwsServlet.getCurrentRequestForThread();
            if (httpRequest != null) {
                try {
                    IContextProvider cp = (IContextProvider) PortalSystem
                            .getComponentProvider(IContextProvider.class);
                    IContext mwsContext = cp.acquireContext(httpRequest);
                    if (mwsContext != null) {
                        // The attribute must equal Boolean.TRUE; an absent or non-boolean value
                        // keeps the default URL.
                        if (Boolean.TRUE.equals(mwsContext.getAttribute("shell.template.rendering",
                                0))) {
                            IPresentationManager pm = webApp.getPresManager();
                            IPresentationData pd = pm.getPresentationData(httpRequest);
                            if (pd != null) {
                                // Returns the current portal request URL so the form posts back to
                                // the page the shell is rendering.
                                return pd.getCurrentRequestURL();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure in this block, including runtime exceptions, is rethrown wrapped
                    // in a FacesException.
                    throw new FacesException(e);
                }
            }
        }
        return super.getActionURL(context, viewId);
    }

    @Override
    public String getResourceURL(FacesContext ctx, String path) {
        if ((path != null) && (path.startsWith(SKIN_PREFIX))) {
            // For example, "/skin/images/logo.gif" gives the property "images/logo.gif".
            String property = path.substring(SKIN_PREFIX.length());
            int dot = property.lastIndexOf('.');
            // Client-side means the last dot comes after the last slash and the property is not
            // under "alt/". In "images/logo.gif" the dot at index 11 follows the slash at 6, so it
            // counts as client-side. "alt/logo.gif" and "colors/main" are read raw.
            boolean isClientSide = ((dot != -1) && (dot > property.lastIndexOf('/')))
                    && !property.startsWith(ALT_PREFIX);
            try {
                IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
                IContext portalContext = cp.acquireContext(false);
                if (portalContext != null) {
                    IMechanicsManager mm = (IMechanicsManager) PortalSystem
                            .getComponentProvider(IMechanicsManager.class);
                    ISkinMechanics sm = (ISkinMechanics) mm.getMechanics("wm_xt_skin");
                    if (!isClientSide) {
                        String value = sm.getCurrentRawProperty(portalContext, property);
                        // Raw properties return their text, with an empty string for an unset
                        // property instead of a fallback.
                        return (value == null) ? "" : value;
                    } else {
                        String file = sm.getCurrentClientProperty(portalContext, property);
                        // A missing or empty client file falls through to the wrapped handler with
                        // the original path.
                        if ((file != null) && (file.length() > 0)) {
                            return URLUtils.createSharedResourceURL(ctx, null, file);
                        }
                    }
                } else if (!isClientSide) {
                    // Without a portal context, raw properties resolve to empty, while client-side
                    // ones go to the wrapped handler.
                    return "";
                }
            } catch (PortalException e) {
                throw new FacesException(e);
            }
        } else if (path != null) {
            // other paths may map to a shared resource URL; fall back to the parent otherwise
            String url = URLUtils.createSharedResourceURLforFe(ctx, path);
            if (url != null) {
                return url;
            }
        }
        // Reached for null paths, for client-side skin properties with no file, and for other
        // paths with no shared URL.
        return super.getResourceURL(ctx, path);
    }

}
