package com.talrero.portal.framework.faces.context;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.context.inproc.InprocServletRequest;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.dir.IRoleSystem;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;

import java.net.InetAddress;
import java.security.Principal;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The inprocess request wrapper graphs over a normal inprocess request.  The wrapper makes the "stateless" request
 * represent a specific portal IContext.
 *
 */
public class PortalInprocRequest extends InprocServletRequest
{
	/**
	 * Attribute, remote user and session methods read through getContext(), so with no IContext
	 * they throw a NullPointerException.
	 */
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	protected IContext m_context;

	/**
	 * Default Constructor.
	 */
	public PortalInprocRequest()
	{
		this(null);
	}

	/**
	 * Constructor for a specific IContext (and all of its components).
	 *
	 * @param context An IContext, or null to ignore.
	 */
	public PortalInprocRequest(IContext context)
	{
		setContext(context);
	}

	/**
	 * Wrapper for the portal version of getAttribute to instead look up in the request scope (0).
	 *
	 * @param name The attribute name to lookup.
	 * @return Object
	 */
	public Object getAttribute(String name)
	{
		return getContext().getAttribute(name, 0);
	}

	/**
	 * Wrapper for the portal version of getAttributeNames to instead look up the attributes in the request scope (0).
	 *
	 * @return Enumeration
	 */
	@SuppressWarnings("unchecked")
	public Enumeration<String> getAttributeNames()
	{
		// Only String keys of the request scope are listed. The enumeration is a snapshot in no
		// fixed order, and later attribute changes do not show in it.
		Set<String> names = new HashSet<String>();
		Set<Object> keySet = getContext().getAttributes(0).keySet();
		for (Object object : keySet)
		{
			if (object instanceof String)
				names.add((String)object);
		}

		return Collections.enumeration(names);
	}

	/**
	 * The front-end host is resolved on every call. Any failure, such as an unknown host, falls
	 * back to the superclass value.
	 */
	@Override
	public String getLocalAddr()
	{
		try
		{
			IClusterProvider cluster = PortalSystem.getComponentProvider(IClusterProvider.class);
			return InetAddress.getByName(cluster.getFrontEndUrl().getHost()).getHostAddress();
		}
		catch (Exception ex) {return super.getLocalAddr();}
	}

	/**
	 * Same lookup as getLocalAddr, returning the host name, with the same superclass fallback.
	 */
	@Override
	public String getLocalName()
	{
		try
		{
			IClusterProvider cluster = PortalSystem.getComponentProvider(IClusterProvider.class);
			return InetAddress.getByName(cluster.getFrontEndUrl().getHost()).getHostName();
		}
		catch (Exception ex) {return super.getLocalName();}
	}

	/**
	 * Unlike the address and name, there is no fallback here, so provider or URL errors propagate.
	 */
	@Override
	public int getLocalPort()
	{
		IClusterProvider cluster = PortalSystem.getComponentProvider(IClusterProvider.class);
		return cluster.getFrontEndUrl().getPort();
	}

	/**
	 * Wrapper for the portal version of removeAttribute to instead look up in the request scope (0).
	 *
	 * @param name The attribute to remove.
	 */
	public void removeAttribute(String name)
	{
		getContext().removeAttribute(name, 0);
	}

	/**
	 * Wrapper for the portal version of setAttribute to instead look up in the request scope (0).
	 *
	 * @param name The attribute to lookup.
	 * @param value The attribute value to set.
	 */
	public void setAttribute(String name, Object value)
	{
		getContext().setAttribute(name, value, 0);
	}

	@Override
	public String getContextPath()
	{
		IClusterProvider cluster = PortalSystem.getComponentProvider(IClusterProvider.class);
		String path = cluster.getFrontEndUrl().getPath();
		// A root path becomes the empty context path: null, "" or "/" give "", while "/portal"
		// stays "/portal".
		if ((path == null) || (path.length() <= 1))
			path = "";
		return path;
	}

	@Override
	public String getRemoteUser()
	{
		return getContext().getUserName();
	}

	/**
	 * The session is created once, on the first call that allows creation. It stays bound to the
	 * IContext current at that moment, and a later setContext does not rebind it.
	 */
	@Override
    public HttpSession getSession(boolean create)
	{
		if ((m_session == null) && create)
		{
			m_session = new PortalInprocSession(getContext());
		}
		return m_session;
	}

	@Override
    public Principal getUserPrincipal()
	{
		// A new Principal is returned on every call, even with no user. Its name is read from the
		// context each time getName is called.
		return new Principal()
		{
			public String getName() {return getRemoteUser();}
		};
	}

	/**
	 * The role string is used as a role ID. A PortalException is logged and answered with false;
	 * other exceptions propagate.
	 */
	@Override
	public boolean isUserInRole(String role)
	{
		// Role to lookup
		IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
		IRoleSystem roleSystem = dirSystem.getRoleSystem();
		try
		{
			IDirRole dirRole = roleSystem.lookupRoleByID(role);

			// RoleProvider that owns the role
			IRoleProvider provider = roleSystem.getRoleProviderFromThing(dirRole.getRoleProviderID());

			// User's directory
			boolean isUserInRole = provider.isMemberOfRole(m_context.getUserDirectoryURI(), dirRole);
			return isUserInRole;
		}
		catch (PortalException ex) {logger.warn(ex.getMessage(), ex);}

		return false;
	}

	/**
	 * Retrieve the IContext for the request.
	 *
	 * @return IContext, or null if not set.
	 */
	public IContext getContext()
	{
		return m_context;
	}

	/**
	 * Set the IContext for the request.
	 *
	 * @param context The IContext, or null.
	 */
	public void setContext(IContext context)
	{
		// Encoding errors are ignored and the previous encoding is kept. With a null context, the
		// system encoding and the global default locale are used.
		m_context = context;

		// Translate encoding from context to request
		if (context != null)
		{
			try {setCharacterEncoding(context.getiContext().getEncoding());} catch(Exception ex) {}
			setLocale(context.getLocale());
		}
		else
		{
			try {setCharacterEncoding(StringTools.SYSTEM_ENCODING);} catch(Exception ex) {}
			IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
			setLocale(gp.getDefaultLocale());
		}
	}
}
