/*
 * Works out the skin stylesheet and skin resource URLs for the current request, for use by page
 * bindings. getSkinCSS picks a stylesheet path from the browser type and the User-Agent header. It
 * hands that path to getSkinURL, which encodes it on the response. getSkinURL gets its value from
 * getSkinProperty, which reads it from the "wm_xt_skin" mechanics using a context acquired from
 * the request. Each method looks up the web application and servlet again from PortalSystem, so
 * the bean keeps no state between calls.
 */
package com.talrero.caf.faces.bean.mws_ui;

import com.talrero.caf.faces.annotations.DTManagedBean;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.framework.IPortalServlet;
import com.talrero.portal.framework.IPresentationManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.session.IBrowserBean;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.themes.ISkinMechanics;
import com.talrero.portal.system.PortalSystem;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  Supply values for bindings used to populate CAF skin attributes
 */
@ManagedBean(name = "mwsSkin")
@RequestScoped
@DTManagedBean(displayName="MWS Skin", description = "Assist bindings for the current MWS skin")
public class MwsSkin {
    public MwsSkin() {
        super();
    }

    public String getSkinCSS() throws PortalException {
        
        IWebApplication webApp = (IWebApplication)
            PortalSystem.getComponentProvider(IWebApplication.class);
        IPortalServlet mwsServlet = webApp.getPortalServlet(); 
        HttpServletRequest httpRequest = mwsServlet.getCurrentRequestForThread();

        IPresentationManager pm = webApp.getPresManager();
        IBrowserBean browserBean = pm.getBrowserBean(httpRequest);

        // The checks run in order, so IE5 and IE6 share one stylesheet and IE7 gets its own. Any
        // other browser falls through to the User-Agent test below.
        if (browserBean.isType("ie5") || browserBean.isType("ie6")) {
            return getSkinURL("css/skin-ie6.css");
        }
        if (browserBean.isType("ie7")) {
            return getSkinURL("css/skin-ie7.css");
        }
        
       String headerType = httpRequest.getHeader("User-Agent");
       boolean isSafari = false;
       // Agents that mention Chrome are excluded because Chrome user agents also contain "Safari".
       // A header holding both words gives false, and a missing or empty header also leaves
       // isSafari false, which selects the default skin.css.
       if (headerType != null && headerType.length() > 0) {
           isSafari = !headerType.contains("Chrome") && headerType.contains("Safari"); 
       }
        return isSafari ? getSkinURL("css/skin-safari.css") : getSkinURL("css/skin.css");

    }

    /**
     * The property value is passed through the standard servlet encodeURL, which may add the
     * session identifier when the client does not use cookies.
     */
    public String getSkinURL(String property) throws PortalException {

        IWebApplication webApp = (IWebApplication)
            PortalSystem.getComponentProvider(IWebApplication.class);
        IPortalServlet mwsServlet = webApp.getPortalServlet(); 
        HttpServletResponse httpResponse = mwsServlet.getCurrentResponseForThread();
        
        return httpResponse.encodeURL(getSkinProperty(property));
    }

    /**
     * Returns the value that the skin mechanics' getCurrentClientProperty gives for the named
     * property in the context of the current request.
     */
    public String getSkinProperty(String property) throws PortalException {

        IWebApplication webApp = (IWebApplication)
            PortalSystem.getComponentProvider(IWebApplication.class);
        IPortalServlet mwsServlet = webApp.getPortalServlet(); 
        HttpServletRequest httpRequest = mwsServlet.getCurrentRequestForThread();

        IContextProvider cp =    (IContextProvider)
            PortalSystem.getComponentProvider(IContextProvider.class);
        IContext ctx     =    cp.acquireContext(httpRequest);
        
        IMechanicsManager mm = (IMechanicsManager)PortalSystem.getComponentProvider(IMechanicsManager.class);
        // The cast requires that the mechanics registered under this key implements
        // ISkinMechanics; otherwise a ClassCastException is thrown.
        ISkinMechanics sm = (ISkinMechanics) mm.getMechanics("wm_xt_skin");
        
        return sm.getCurrentClientProperty( ctx, property );
     }


}
