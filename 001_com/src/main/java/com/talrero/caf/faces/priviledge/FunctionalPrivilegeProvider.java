/*
 * Answers whether one user holds a functional privilege named by an alias. Callers set the alias,
 * optionally set a user ID, and then call isGranted. isGranted resolves the alias to a thing ID,
 * builds a principal model for the user and asks the access policy for that user's rights on the
 * privilege. The user ID defaults to the request's remote user and is kept in the bean after the
 * first read. Failures are reported through ContextUtils and yield false rather than an exception.
 */
package com.talrero.caf.faces.priviledge;

import com.talrero.caf.faces.bean.BaseFacesSessionBean;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.dir.PrincipalModel;
import com.talrero.caf.faces.data.dir.PrincipalModelFactory;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.access.IAccessPolicy;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.Collection;

import javax.faces.context.FacesContext;

/**
 * Provide an easy way to determine whether a user has a functional priviledge. 
 * 
 * User of this bean needs to invoke 2 methods:
 * - setPrivAlias(), to specify the alias of the priviledge.
 * - isGranted(), to determine if specified user has the priviledge. Note that the user being
 * evaluated is by default the current user (logged-in user).
 * 
 */
public class FunctionalPrivilegeProvider extends BaseFacesSessionBean
{
	protected String m_privAlias = null;
	protected String m_userID = null;
    public static final int READ_RIGHT = 1;

	protected void release() { }

	public FunctionalPrivilegeProvider() 
	{
	}

	public String getPrivAlias()
	{
		return m_privAlias;
	}

	public void setPrivAlias(String alias)
	{
		m_privAlias = alias;
	}

	public String getUserID() 
	{
		// Lazily filled from the remote user; a null remote user leaves it null, so the lookup
		// repeats on the next call.
		if (m_userID == null)
			m_userID = getCurrentUserID();
			
		return m_userID;
	}

	public void setUserID(String userid) {
		m_userID = userid;
	}

	public boolean isGranted() {
		boolean granted = false;
		try
		{
		    IBizPolicyManager bizPolicyManager = (IBizPolicyManager) PortalSystem.getComponentProvider(IBizPolicyManager.class);
		    IAccessPolicy accessPolicy = (IAccessPolicy) bizPolicyManager.getComponent("access");
			// setPrivAlias must have been called first, since the alias is resolved here to a URI
			// and cast to IThingID.
			IThingID privURI = (IThingID) PortalSystem.getPortalSystem().acquireURI(m_privAlias);
            IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
            IContext context = cp.acquireContext(true);
			PrincipalModel userModel = getUserModel();
			// A user whose model could not be created is treated as not granted.
			if (userModel == null)
				return granted;
			IURI userURI = userModel.getPrincipalURI();
			Collection<Integer> rights = accessPolicy.getAccessEx(context, privURI, userURI);
			// Granted only when the returned rights contain the value 0; an empty collection gives
			// false.
			granted = rights.contains(0);
		}
	    catch(PortalException ex)
		{
	        String msg = "Failed to determine functional priviledge";
	        ContextUtils.error(msg, ex);
		}
	
		return granted;
	}
	
	public String getCurrentUserID() 
	{
		return FacesContext.getCurrentInstance().getExternalContext().getRemoteUser();
	}

	public PrincipalModel getUserModel() 
	{
		PrincipalModel model = null;
		String userID = getUserID();
	    try
	    {
	        model = (PrincipalModel) PrincipalModelFactory.createPrincipalModelFromID(userID);
	    }
	    catch(PortalException ex)
	    {
	        String msg = "Failed to create model for user" + userID;
	        ContextUtils.error(msg, ex);
	    }

	    // Stays null when creation fails, and isGranted then answers false.
	    return model;
	}

}
