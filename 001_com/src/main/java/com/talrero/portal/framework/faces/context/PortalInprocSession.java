package com.talrero.portal.framework.faces.context;

import com.talrero.caf.faces.context.inproc.InprocServletSession;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.system.PortalSystem;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletContext;

/**
 * The inprocess session wrapper graphs over a normal inprocess session.  The wrapper makes the "stateless" session
 * represent a specific portal IContext.
 *
 */
public class PortalInprocSession extends InprocServletSession
{
	/**
	 * Attributes live in the IContext's session scope (1). With no IContext, the attribute methods
	 * throw a NullPointerException.
	 */
	protected IContext m_context;

	/**
	 * Default Constructor.
	 */
	public PortalInprocSession()
	{
		this(null);
	}

	/**
	 * Constructor for a specific IContext (and all of its components).
	 *
	 * @param context An IContext, or null to ignore.
	 */
	public PortalInprocSession(IContext context)
	{
		setContext(context);
	}

	/**
	 * Wrapper for the portal version of getAttribute to instead look up in the session scope (1).
	 *
	 * @param name The attribute name to lookup.
	 * @return Object
	 */
	public Object getAttribute(String name)
	{
		return getContext().getAttribute(name, 1);
	}

	/**
	 * Wrapper for the portal version of getAttributeNames to instead look up the attributes in the session scope (1).
	 *
	 * @return Enumeration
	 */
	@SuppressWarnings("unchecked")
	public Enumeration<String> getAttributeNames()
	{
		Set<String> names = new HashSet<String>();
		// Only String keys are listed, as a snapshot in no fixed order.
		Set<Object> keySet = getContext().getAttributes(1).keySet();
		for (Object object : keySet)
		{
			if (object instanceof String)
				names.add((String)object);
		}

		return Collections.enumeration(names);
	}

	@Override
	public ServletContext getServletContext()
	{
		// An explicitly set servlet context wins, as when the factory sets the portlet's.
		// Otherwise the portal servlet's context is returned.
		IWebApplication webApp = PortalSystem.getComponentProvider(IWebApplication.class);
		return (super.getServletContext() != null) ? super.getServletContext() : webApp.getPortalServlet().getServletConfig().getServletContext();
	}

	/**
	 * Wrapper for the portal version of removeAttribute to instead look up in the session scope (1).
	 *
	 * @param name The attribute to remove.
	 */
	public void removeAttribute(String name)
	{
		getContext().removeAttribute(name, 1);
	}

	/**
	 * Wrapper for the portal version of setAttribute to instead look up in the session scope (1).
	 *
	 * @param name The attribute to lookup.
	 * @param value The attribute value to set.
	 */
	public void setAttribute(String name, Object value)
	{
		getContext().setAttribute(name, value, 1);
	}

	/**
	 * Retrieve the IContext for the session.
	 *
	 * @return IContext, or null if not set.
	 */
	public IContext getContext()
	{
		return m_context;
	}

	/**
	 * Set the IContext for the session.
	 *
	 * @param context The IContext, or null.
	 */
	public void setContext(IContext context)
	{
		// Only the reference changes. The session keeps no copy of the context's attributes.
		m_context = context;
	}
}
