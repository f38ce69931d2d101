/*
 * Lets facelet pages check whether an exception is recorded for the current context and read its
 * message. Both getters fetch the error manager from the web application and acquire a context
 * from the context provider, passing true. They then ask the error manager about that context.
 * Nothing is cached, so each getter repeats the whole lookup.
 */
package com.talrero.caf.faces.bean.mws_ui;

import com.talrero.caf.faces.annotations.DTManagedBean;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.framework.IErrorManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.error.ExceptionBean;
import com.talrero.portal.system.PortalSystem;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;

/**
 * Managed Bean that faclet based portlets will use to handle server side
 * exceptions.
 */

@DTManagedBean(displayName="ServerException" , description = "Managed Bean to help facelet based portlets handle exception handling.")
@ManagedBean(name = "ServerException")
@RequestScoped
public class ServerException {

    public ServerException() {
        super();
    }

    /**
     * True exactly when the error manager reports an exception bean for the acquired context.
     */
    public boolean isValidException() throws Exception {
    	
        IWebApplication webApp = (IWebApplication)
        PortalSystem.getComponentProvider(IWebApplication.class);
        IErrorManager errorManager = webApp.getErrorManager();
        IContextProvider contextProvider =
        (IContextProvider)PortalSystem.getComponentProvider(IContextProvider.class);
        IContext context = contextProvider.acquireContext(true);
        if(errorManager.hasExceptionBean(context))
        	return true;
        else
        	return false;
    }
    
    public String getExceptionMessage() throws Exception {
    	
        IWebApplication webApp = (IWebApplication)
        PortalSystem.getComponentProvider(IWebApplication.class);
        IErrorManager errorManager = webApp.getErrorManager();
        IContextProvider contextProvider =
        (IContextProvider)PortalSystem.getComponentProvider(IContextProvider.class);
        IContext context = contextProvider.acquireContext(true);
        // The bean is fetched before hasExceptionBean is consulted; its message is read only when
        // that check succeeds.
        ExceptionBean exceptionBean = (ExceptionBean) errorManager.getExceptionBean(context);
        // With no exception bean the result stays an empty string, so pages can render it without
        // a null check.
        String message ="";
        if(errorManager.hasExceptionBean(context))
        	message= exceptionBean.getErrorMessage();
        return message;
    }
   
}
