/*
 * Request-scoped managed bean that feeds the HTML head template: system title, resource and image
 * paths, encoded URLs, build and test flags, a request token, popup menu items and versioned
 * script URLs. Most getters start from the portal servlet's current request for the thread, then
 * either ask the presentation manager for its presentation data or acquire the user context and
 * look up the client-side scripts utility as an OSGi service. No fields are kept, so every getter
 * repeats these lookups on each evaluation. Failures are rethrown as FacesException or
 * RuntimeException instead of being returned as null.
 */
package com.talrero.caf.faces.bean.mws_ui;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.caf.faces.annotations.DTManagedBean;
import com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.framework.IPortalServlet;
import com.talrero.portal.framework.IPresentationManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.presentation.IClientSideScriptsUtils;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.clipboard.IClipboardMechanics;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.encode.JSEncoder;

import javax.faces.FacesException;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Assist bindings for rendering parts of the html head 
 */
@ManagedBean(name="htmlHead")
@RequestScoped
@DTManagedBean (
        displayName = "HTML Head",
        description = "Assist bindings for rendering parts of the html head"
)
public class HtmlHead {
    public HtmlHead() { }
    
    /**
     * Get the system title
     */
    public String getSystemTitle() throws PortalException {
    	IPresentationData pdo;
    		// Presentation data comes from getPresentationData, so a PortalException from the
    		// presentation manager reaches the caller wrapped in a FacesException.
    		pdo = getPresentationData();
    	return pdo.getSystemTitle();
    	
    }
    
    
    
    // Shared helper behind most getters: resolves the thread's current HTTP request through the
    // portal servlet and returns the presentation manager's data for it, wrapping a
    // PortalException in an unchecked FacesException so the calling getters need not declare it.
    protected IPresentationData getPresentationData() {
    	IWebApplication webApp = 
    		(IWebApplication)PortalSystem.getComponentProvider(IWebApplication.class);
    	IPortalServlet mwsServlet = webApp.getPortalServlet();
		HttpServletRequest httpRequest = 
			(HttpServletRequest)mwsServlet.getCurrentRequestForThread();
		
		IPresentationManager pm = webApp.getPresManager();
		
		try {
			IPresentationData pdo = pm.getPresentationData(httpRequest);
			return pdo;
		}
    	catch (PortalException e) {
    		throw new FacesException(e);
    	}
    }
    
    /**
     * Provide current test mode (system property mws.test.mode=true)
     */
    public boolean isTestMode() {
    	// Only the exact lowercase value "true" enables test mode; an unset property, "TRUE" or
    	// any other text yields false.
    	String mwsTestMode = System.getProperty("mws.test.mode");
    	if (mwsTestMode!= null && mwsTestMode.equals("true"))
    		return true;
    	else
    		return false;
    }
    
    /**
     * Provide current MWS build (system property portal.build)
     * 
     */
    public String getPortalBuild() {
    	// Returns null when the portal.build system property is not set.
    	return System.getProperty("portal.build");
    }
    
    /**
     * Get the resource pathname for rendering CSS and JS 
     */
    public IURI getResourceURI(){
    	IPresentationData pdo = getPresentationData();
    	return pdo.getResourceURI();
    }

    public String getFullServletPath() {
    	IPresentationData pdo = getPresentationData();
    	// This canonical servlet path is also the prefix that getGeneralJS and getEffectsJS put in
    	// front of their script paths.
    	return pdo.getCanonicalServletPath();
    }
    
    /**
     * The requested server URL, encoded for javascript.
     */
    public String getServerURL() {
    	IPresentationData pdo = getPresentationData();
    	// The requested server URL is passed through JSEncoder so it can be placed inside a
    	// JavaScript string in the page.
    	return JSEncoder.encoder().encode( pdo.getRequestedServerURL());
    }
    
    // Returns the clipboard info for the current user context, taken from the mechanics registered
    // under "clipboard"; any failure in the lookups is rethrown unchecked.
    public String getClipboardURI() {
    	try {
    		IWebApplication webApp = 
    			(IWebApplication)PortalSystem.getComponentProvider(IWebApplication.class);
    		IPortalServlet mwsServlet = webApp.getPortalServlet();
    		HttpServletRequest httpRequest = 
    			(HttpServletRequest)mwsServlet.getCurrentRequestForThread();

    		IContextProvider cp =
    			(IContextProvider)PortalSystem.getComponentProvider(IContextProvider.class);
    		IContext ctx = cp.acquireContext(httpRequest);

    		IMechanicsManager mm = 
    			(IMechanicsManager)PortalSystem.getComponentProvider(IMechanicsManager.class);
    		IClipboardMechanics cm = 
    			(IClipboardMechanics)mm.getMechanics("clipboard");
    		
    		return cm.getClipboardInfo(ctx);
    	}
    	catch (Throwable t) {
    		throw new RuntimeException(t);
    	}
    }

    /**
     * Get the name of the images path.
     */
    public String getImagesPath() {
		IPresentationData pdo = getPresentationData();
		return pdo.getImages();
    }
    
    /**
     * Get current URL
     */
    public String getCurrentURL() {
    	IPresentationData pdo = getPresentationData();
    	String currentRequestURL = pdo.getCurrentRequestURL();
    	// A null current URL becomes an empty string before encoding, so the encoder never
    	// receives null.
    	if (currentRequestURL == null)
    		currentRequestURL = "";
    	return JSEncoder.encoder().encode(currentRequestURL);
    }
    
    /**
     * Produce an axsrft token for the current request
     */
    public String getAxsrft() {
    	IWebApplication webApp = 
    		(IWebApplication)PortalSystem.getComponentProvider(IWebApplication.class);
    	IPortalServlet mwsServlet = webApp.getPortalServlet();
    	HttpServletRequest httpRequest = 
    		(HttpServletRequest)mwsServlet.getCurrentRequestForThread();
    	
    	// The token comes from the unit supplied by AXSRFTVendingMachineFactory for the current
    	// request; this bean does not cache it, so each evaluation of the binding asks the unit
    	// again.
    	String axsrft = AXSRFTVendingMachineFactory.getUnit().produceToken(httpRequest);
    	return axsrft;
    }
    
    
    /**
     * Evaluate whether the user has the 'setStartPage' right.
     */
    public boolean isGrantedSetStartPageRights() throws PortalException {
    	IWebApplication webApp = 
    		(IWebApplication)PortalSystem.getComponentProvider(IWebApplication.class);
    	IPortalServlet mwsServlet = webApp.getPortalServlet();
		HttpServletRequest httpRequest = 
			(HttpServletRequest)mwsServlet.getCurrentRequestForThread();

		IContextProvider cp =
			(IContextProvider)PortalSystem.getComponentProvider(IContextProvider.class);
		// The right is checked against the user context acquired from the current request; the
		// check itself is delegated to the client-side scripts utility.
		IContext ctx = cp.acquireContext(httpRequest);
		
    	IClientSideScriptsUtils cssu = 
    		(IClientSideScriptsUtils)MWSServiceHelper.lookupOSGIService(IClientSideScriptsUtils.class);
    	return cssu.hasSetStartPageRights(ctx);
    }
    
    /**
     * Get a string integration for an array in javascript
     */
    public String getPopupMenuItems() throws PortalException {
    	IWebApplication webApp = 
    		(IWebApplication)PortalSystem.getComponentProvider(IWebApplication.class);
    	IPortalServlet mwsServlet = webApp.getPortalServlet();
		HttpServletRequest httpRequest = 
			(HttpServletRequest)mwsServlet.getCurrentRequestForThread();

		IContextProvider cp =
			(IContextProvider)PortalSystem.getComponentProvider(IContextProvider.class);
		IContext ctx = cp.acquireContext(httpRequest);

    	IClientSideScriptsUtils cssu = 
    		(IClientSideScriptsUtils)MWSServiceHelper.lookupOSGIService(IClientSideScriptsUtils.class);
    	
    	StringBuilder builder = new StringBuilder();
    	// The list always begins with an empty string literal, so items a and b render as "", "a",
    	// "b", and an empty menu renders as just "".
    	builder.append("\"\"");
    	for(String item : cssu.listPopupMenuItems(ctx)){
    		builder.append(", ").append('"').append(item).append('"');
    	}
    	return  builder.toString();
    }
    
    
    /**
     * Get the encoded URL of general.js.
     */
    public String getGeneralJS() {
    	try {
            // The generaljs.version system property is handed to encodeURL as the version along
            // with the current response and the user's locale; it is null when the property is
            // unset.
            String generaljsVersion = System.getProperty("generaljs.version");
            
            IWebApplication webApp = 
                (IWebApplication)PortalSystem.getComponentProvider(IWebApplication.class);
            IPortalServlet mwsServlet = webApp.getPortalServlet();
            HttpServletRequest httpRequest = 
                (HttpServletRequest)mwsServlet.getCurrentRequestForThread();
            HttpServletResponse httpResponse = 
                (HttpServletResponse)mwsServlet.getCurrentResponseForThread();
            
            IContextProvider cp =
                (IContextProvider)PortalSystem.getComponentProvider(IContextProvider.class);
            IContext ctx = cp.acquireContext(httpRequest);
            
            IClientSideScriptsUtils cssu = 
                (IClientSideScriptsUtils)MWSServiceHelper.lookupOSGIService(IClientSideScriptsUtils.class);
            
            // The path is the canonical servlet path plus /ui/dyn/general.js, e.g. a servlet path
            // of /portal gives /portal/ui/dyn/general.js before encoding.
            return cssu.encodeURL(getFullServletPath() + "/ui/dyn/general.js", httpResponse, ctx.getLocale(), generaljsVersion);
        }
        catch (Throwable t) {
            throw new RuntimeException(t);
        }
   }        
    
    /**
     * Get the encoded URL of the scriptaculous effects.js.
     */
    public String getEffectsJS() {
    	try {
            String generaljsVersion = System.getProperty("generaljs.version");
            
            IWebApplication webApp = 
                (IWebApplication)PortalSystem.getComponentProvider(IWebApplication.class);
            IPortalServlet mwsServlet = webApp.getPortalServlet();
            HttpServletRequest httpRequest = 
                (HttpServletRequest)mwsServlet.getCurrentRequestForThread();
            HttpServletResponse httpResponse = 
                (HttpServletResponse)mwsServlet.getCurrentResponseForThread();
            
            IContextProvider cp =
                (IContextProvider)PortalSystem.getComponentProvider(IContextProvider.class);
            IContext ctx = cp.acquireContext(httpRequest);
            
            IClientSideScriptsUtils cssu = 
                (IClientSideScriptsUtils)MWSServiceHelper.lookupOSGIService(IClientSideScriptsUtils.class);
            
            // Same lookup sequence as getGeneralJS, with only the path changed to the shared
            // scriptaculous effects.js under the canonical servlet path; it is still versioned
            // with generaljs.version.
            return cssu.encodeURL(getFullServletPath() + "/wm_cafshared/dyn/scriptaculous/effects.js", httpResponse, ctx.getLocale(), generaljsVersion);
        }
        catch (Throwable t) {
            throw new RuntimeException(t);
        }
   }
    
    
    /**
     * Get the encoded URL of the given script.
     */
    public String getScript(String url) {
    	try {
            String generaljsVersion = System.getProperty("generaljs.version");
            
            IWebApplication webApp = 
                (IWebApplication)PortalSystem.getComponentProvider(IWebApplication.class);
            IPortalServlet mwsServlet = webApp.getPortalServlet();
            HttpServletRequest httpRequest = 
                (HttpServletRequest)mwsServlet.getCurrentRequestForThread();
            HttpServletResponse httpResponse = 
                (HttpServletResponse)mwsServlet.getCurrentResponseForThread();
            
            IContextProvider cp =
                (IContextProvider)PortalSystem.getComponentProvider(IContextProvider.class);
            IContext ctx = cp.acquireContext(httpRequest);
            
            IClientSideScriptsUtils cssu = 
                (IClientSideScriptsUtils)MWSServiceHelper.lookupOSGIService(IClientSideScriptsUtils.class);
            
            return cssu.encodeURL(url, httpResponse, ctx.getLocale(), generaljsVersion);
        }
        catch (Throwable t) {
            throw new RuntimeException(t);
        }
   }
    
    
}
