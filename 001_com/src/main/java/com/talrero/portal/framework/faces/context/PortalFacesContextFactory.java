package com.talrero.portal.framework.faces.context;

import com.talrero.caf.faces.context.CAFFacesContextFactory;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.framework.IPortletContainer;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.portletcontainer.IPortletApplication;
import com.talrero.portal.system.PortalSystem;

import javax.faces.FacesException;
import javax.faces.FactoryFinder;
import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The Portal Faces Context Factory creates a CAF FacesContext for a portal portlet application.
 * <p>
 * When no request or response is supplied, in-process portal request, session and response objects
 * are created so that a FacesContext can be used outside of a regular JSF request.
 *
 * @deprecated
 */
@Deprecated
public class PortalFacesContextFactory
{
	/**
	 * Portlet application name used by every overload that takes no appName.
	 */
	protected static final String DEFAULT_PORTLET_NAME = "wm_cafsystem";

	/**
	 * Create a FacesContext for the default portlet application.
	 *
	 * @return FacesContext the new FacesContext to use.
	 */
   	public static FacesContext createContext()
   	{
   		return createContext(DEFAULT_PORTLET_NAME, null, null, null);
   	}

	/**
	 * Create a FacesContext for the specified portlet.
	 *
	 * @param appName The name of the portlet to create the context for.
	 * @return FacesContext the new FacesContext to use.
	 */
   	public static FacesContext createContext(String appName)
   	{
   		return createContext(appName, null, null, null);
   	}

	/**
	 * Create a FacesContext with the servlet context for the default portlet application.
	 *
	 * @param context The ServletContext of the portlet.
	 * @return FacesContext the new FacesContext to use.
	 */
   	public static FacesContext createContext(ServletContext context)
   	{
   		return createContext(DEFAULT_PORTLET_NAME, context, null, null);
   	}

	/**
	 * Create a FacesContext with the request and response for the default portlet application.
	 *
	 * @param request The current HttpServletRequest.
	 * @param response The current HttpServletResponse.
	 * @return FacesContext the new FacesContext to use.
	 */
   	public static FacesContext createContext(HttpServletRequest request, HttpServletResponse response)
   	{
   		return createContext(DEFAULT_PORTLET_NAME, null, request, response);
   	}

	/**
	 * Create a FacesContext for the specified portlet with the request and response.
	 *
	 * @param appName The name of the portlet to create the context for.
	 * @param request The current HttpServletRequest.
	 * @param response The current HttpServletResponse.
	 * @return FacesContext the new FacesContext to use.
	 */
   	public static FacesContext createContext(String appName, HttpServletRequest request, HttpServletResponse response)
   	{
   		return createContext(appName, null, request, response);
   	}

	/**
	 * Create a FacesContext with the servlet context, request and response for the default portlet application.
	 *
	 * @param context The ServletContext of the portlet.
	 * @param request The current HttpServletRequest.
	 * @param response The current HttpServletResponse.
	 * @return FacesContext the new FacesContext to use.
	 */
   	public static FacesContext createContext(ServletContext context, HttpServletRequest request, HttpServletResponse response)
   	{
   		return createContext(DEFAULT_PORTLET_NAME, context, request, response);
   	}

	/**
	 * Create a FacesContext for the specified portlet with the servlet context, request and response.
	 *
	 * @param appName The name of the portlet to create the context for.
	 * @param context The ServletContext of the portlet.
	 * @param request The current HttpServletRequest.
	 * @param response The current HttpServletResponse.
	 * @return FacesContext the new FacesContext to use, or null if the portlet application is not found.
	 */
   	public static FacesContext createContext(String appName, ServletContext context, HttpServletRequest request, HttpServletResponse response)
   	{
	    // Look up portlet application
		IWebApplication webapp = PortalSystem.getComponentProvider(IWebApplication.class);
		// Resolves the named portlet application; if none exists, null is returned before any
		// request, response or context is built.
		IPortletContainer container = webapp.getPortletContainer();
		IPortletApplication app = container.getPortletApplication(appName);
		if (app == null)
			return null;

		// Build a request for portal inproc access (if none is supplied by the caller)
		if (context == null)
			context = app.getServletContext();
		// With no caller request, a new in-process request is bound to the IContextProvider
		// context from acquireContext(true). Its session gets the portlet's servlet context;
		// otherwise the session would fall back to the portal servlet's context. Any failure here,
		// including the cast, is rethrown as a FacesException.
		if (request == null)
		{
			try
			{
				IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
				request = new PortalInprocRequest(cp.acquireContext(true));
				PortalInprocSession session = (PortalInprocSession)request.getSession();
				session.setServletContext(context);
			}
			catch (Exception ex) {throw new FacesException(ex);}
		}

   		// This response has no IContext, so it always uses the system encoding and the global
   		// default locale, never the user's.
   		if (response == null)
   			response = new PortalInprocResponse();

		// Create the CAF Faces context
		try
		{
			// The first attempt runs with the calling thread's own context class loader.
			return CAFFacesContextFactory.createContext(context, request, response);
		}
		catch (Exception e)
		{
			// Fall back to the standard render kit factory
			FactoryFinder.setFactory("javax.faces.render.RenderKitFactory", "com.sun.faces.renderkit.RenderKitFactoryImpl");

			// Retry with the portlet application's class loader as the context class loader
			ClassLoader classloader = app.getClassLoader();
			// Keep the caller's loader so the finally block can restore it. If the retry throws,
			// its exception propagates and the first one is lost. The render kit factory set above
			// stays in effect after this method returns.
			ClassLoader originalClassloader = Thread.currentThread().getContextClassLoader();
			try
			{
				Thread.currentThread().setContextClassLoader(classloader);
				// getApplication and getELContext are called here so they are first resolved while
				// the portlet loader is current, not after it is restored.
				FacesContext phc = CAFFacesContextFactory.createContext(context, request, response);

				// Initialize the application while the portlet class loader is set
				phc.getApplication();

				// Initialize the EL context while the portlet class loader is set
				phc.getELContext();

				return phc;
			}
			finally
			{
				// Restore on every path, so the calling thread never keeps the portlet's class
				// loader.
				Thread.currentThread().setContextClassLoader(originalClassloader);
			}
		}
	}
}
