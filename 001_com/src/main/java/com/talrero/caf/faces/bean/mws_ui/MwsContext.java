package com.talrero.caf.faces.bean.mws_ui;

import com.talrero.caf.faces.annotations.DTManagedBean;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.framework.IPortalServlet;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.Locale;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.servlet.http.HttpServletRequest;

/**
 * Assist bindings for MWS context data like current user etc.
 * 
 */
@ManagedBean(name="mwsContext")
@RequestScoped
@DTManagedBean (
        displayName = "MWS Context",
        description = "Assist bindings for the current MWS user context"
)
public class MwsContext {
    // Set once in the constructor, and every getter delegates to it.
    private IContext wrapped = null;
    
    // Acquires the context of the request bound to the current thread once per bean. Because the
    // bean is request scoped, each request gets its own context. Any failure is rethrown
    // unchecked, so no instance exists without a context.
    public MwsContext() {    
		try {
	    	IWebApplication webApp = 
	    		(IWebApplication)PortalSystem.getComponentProvider(IWebApplication.class);
	    	IPortalServlet mwsServlet = webApp.getPortalServlet();
	    	HttpServletRequest httpRequest = 
	    		(HttpServletRequest)mwsServlet.getCurrentRequestForThread();
	    	
	    	IContextProvider cp =
	    		(IContextProvider)PortalSystem.getComponentProvider(IContextProvider.class);
	    	this.wrapped = cp.acquireContext( httpRequest );
		}
		catch (Throwable t) {
    		throw new RuntimeException(t);
		}
    }
    
    /**
     * Delegates to the underlying context.
     * @see com.talrero.portal.bizPolicy.IContext#getUserID()
     */
    public IThingID getUserID() {
        return this.wrapped.getUserID();
    }
    
    /**
     * Delegates to the underlying context.
     * @see com.talrero.portal.bizPolicy.IContext#getUserName()
     */
    public String getUserName() {
        return this.wrapped.getUserName();
    }
    
    /**
     * Delegates to the underlying context.
     * @see com.talrero.portal.bizPolicy.IContext#isAdminSession()
     */
    public boolean isAdmin() {
    	return this.wrapped.isAdminSession();
    }
    
    /**
     * Delegates to the underlying context.
     * @see com.talrero.portal.bizPolicy.IContext#isAnonymous() 
     */
    public boolean isAnonymous() {
    	return this.wrapped.isAnonymous();
    }
    
    /**
     * Delegates to the underlying context.
     * @see com.talrero.portal.bizPolicy.IContext#isAuthenticated()  
     */
    public boolean isAuthenticated() {
    	return this.wrapped.isAuthenticated();
    }
    
    /**
     * Delegates to the underlying context.
     * @see com.talrero.portal.bizPolicy.IContext#getLocale()  
     */
    public Locale getLocale() {
    	return this.wrapped.getLocale();
    }

    /**
     * Delegates to the underlying context.
     * @see com.talrero.portal.bizPolicy.IContext#getCurrentResource()  
     */
    public IURI getCurrentResource() {
    	return this.wrapped.getCurrentResource(); 
    }
    
    /**
     * Delegates to the underlying context.
     * @see com.talrero.portal.bizPolicy.IContext#getCurrentResourceType()  
     */
    public String getCurrentResourceType(){
    	return this.wrapped.getCurrentResourceType();
    }
    
    // Still delegates to the wrapped context even though it is deprecated.
    @Deprecated
    public boolean isLoginSession() {
    	return this.wrapped.isLoginSession();
    }
}
