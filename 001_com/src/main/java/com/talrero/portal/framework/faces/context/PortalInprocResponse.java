package com.talrero.portal.framework.faces.context;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.context.inproc.InprocServletResponse;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.system.PortalSystem;

/**
 * The inprocess response wrapper graphs over a normal inprocess response.  The wrapper makes the "stateless" response
 * represent a specific portal IContext.
 *
 */
public class PortalInprocResponse extends InprocServletResponse
{
	/**
	 * Holds the IContext whose encoding and locale the response adopts. The factory always passes
	 * null here, so the fallback branch applies.
	 */
	protected IContext m_context;

	/**
	 * Default Constructor.
	 */
	public PortalInprocResponse()
	{
		this(null);
	}

	/**
	 * Constructor for a specific IContext (and all of its components).
	 *
	 * @param context An IContext, or null to ignore.
	 */
	public PortalInprocResponse(IContext context)
	{
		setContext(context);
	}

	/**
	 * Retrieve the IContext for the response.
	 *
	 * @return IContext, or null if not set.
	 */
	public IContext getContext()
	{
		return m_context;
	}

	/**
	 * Set the IContext for the response.
	 *
	 * @param context The IContext, or null.
	 */
	public void setContext(IContext context)
	{
		// Encoding errors are ignored. A null context means the system encoding and the global
		// default locale.
		m_context = context;

		// Translate encoding from context to response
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
