package com.talrero.caf.faces.bean.mws_ui;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.annotations.DTManagedBean;
import com.talrero.caf.faces.servlet.MultipartUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.IPortalServlet;
import com.talrero.portal.framework.IPresentationManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.system.PortalSystem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.faces.FacesException;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;
import javax.faces.view.facelets.FaceletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Assist logging in from any facelet
 */
@ManagedBean(name="mwsLogin")
@RequestScoped
@DTManagedBean (
        displayName = "MWS Login",
        description = "Assist logging from any facelet"
)
public class MwsLogin {
    public MwsLogin() { 
        super();
    }

    /**
     * Return true if the current servlet is executing inside a portlet
     */
	public boolean isInPortletRequest(){
        // Compares the exact class name, so a subclass or a further wrapper around that request
        // gives false.
        return "com.talrero.portal.framework.portletcontainer.servlet.JettyPortletRequestWrapper"
            .equals(FacesContext.getCurrentInstance().getExternalContext().getRequest().getClass().getName());
    }

    /**
     * Get the URL for login target.
     */
    public String getLoginAction() {

        // control login target manually
        IWebApplication webApp =
            (IWebApplication)PortalSystem.getComponentProvider(IWebApplication.class);
        IPortalServlet mwsServlet = webApp.getPortalServlet();
        HttpServletRequest httpRequest =
            (HttpServletRequest)mwsServlet.getCurrentRequestForThread();

        IPresentationManager pm = webApp.getPresManager();

        IPresentationData pdo;
        try {
            pdo = pm.getPresentationData(httpRequest);
        }
        catch (PortalException e) {
            throw new FacesException(e);
        }

        // extract current tag context
        FaceletContext faceletContext =
            (FaceletContext)
                FacesContext.getCurrentInstance().getAttributes().
                    get("javax.faces.FACELET_CONTEXT");

        // loginTarget and allowRequestOverRide are attributes of the enclosing facelet tag. An
        // empty loginTarget yields an empty action.
        String target = (String)faceletContext.getAttribute("loginTarget");

        if (StringTools.isEmpty( target )) {
            return "";
        }

        // When the tag allows it, the current request URL replaces the target. This does not
        // happen when the URL is null, starts with "//", or is empty or "/" after one trailing
        // slash is trimmed.
        if ("true".equals(faceletContext.getAttribute("allowRequestOverRide"))) {
            String url = pdo.getCurrentRequestURL();
            if (url != null && url.startsWith("//")) {
                url = null;
            }
            else if (url != null && url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }
            // Only the first "method=logout" followed by & or the end of the string is removed.
            // For example, "/x?method=logout&a=1" becomes "/x?a=1", and "/x?a=1&method=logout"
            // becomes "/x?a=1&".
            if(!(StringTools.isEmpty(url) || "/".equals(url))) {
	        	//need to filter logout out of the url, if present
	        	target = url.replaceFirst("method=logout(&|$)",""); //replaces logout if followed by &, or at the end of line
            } //else - stick with the supplied loginTarget
        }

        // make sure it starts with a single slash
        if (!target.startsWith("/")) {
        	// A target of "login" becomes "/login" before the canonical servlet path is prefixed.
        	target = "/" + target;
        }
        //make sure we attach to the same server/servlet/what have you

        return (pdo.getCanonicalServletPath() + target);
    }
    

    
    /**
     * Return whether a plain old form post has been made.
     */
    public boolean isSimplePost() throws PortalException {
        // Only a POST that is not multipart counts. The method name is upper-cased, so its case
        // does not matter.
        IWebApplication webApp = 
        	(IWebApplication)PortalSystem.getComponentProvider(IWebApplication.class);
        
        IPortalServlet mwsServlet = webApp.getPortalServlet();
        HttpServletRequest httpRequest = 
        	(HttpServletRequest)mwsServlet.getCurrentRequestForThread();

        // only a post qualifies
		if (!"POST".equals(httpRequest.getMethod().toUpperCase())) {
			return false;
		}
        
		// false if multi part, true otherwise
        return !MultipartUtils.isMultiPart(httpRequest);
    }
    
    /**
     * Return the post parameters of the current request
     */
    public Map<String, String[]> getPostParams() {
        IWebApplication webApp = 
        	(IWebApplication)PortalSystem.getComponentProvider(IWebApplication.class);
        
        IPortalServlet mwsServlet = webApp.getPortalServlet();
        HttpServletRequest httpRequest = 
        	(HttpServletRequest)mwsServlet.getCurrentRequestForThread();

        String queryString = httpRequest.getQueryString();
        // A new map is used, so the removals below do not touch the request's own parameter map.
        Map<String, String[]> postParams = new HashMap<String, String[]>();
        
        Map<String, String[]> requestParams = httpRequest.getParameterMap();
        
		Iterator<String> it = requestParams.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            // A key counts as set on the URL when the query string starts with "key=" or contains
            // "&key=". With query "a=1&b=2", a and b are skipped while a posted c is kept.
            if ((queryString !=null && queryString.indexOf(key + "=") == 0) ||
            	(queryString !=null && queryString.indexOf("&" + key + "=") != -1)) {
                continue ;// don't mess with parameter set on the URL
            }
            postParams.put( key, requestParams.get( key ));
        }
                
        // specifically disallow login details to be carried over
        postParams.remove( "username" );
        // The credentials are removed after filtering, so they never appear in the result,
        // whatever their source.
        postParams.remove( "password" );

		return postParams;
	}

 }
