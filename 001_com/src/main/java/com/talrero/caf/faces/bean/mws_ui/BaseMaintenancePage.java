/*
 * Backs the maintenance page with two values: the reason the current server is in maintenance,
 * with a localized fallback, and the logout URL for the current user's authentication scheme. Both
 * look up portal components through PortalSystem on each call and keep no state. The logout lookup
 * walks from the thread's current request to its user context, then to the auth type, the access
 * mechanics, the matching scheme and its challenge/response handler.
 */
package com.talrero.caf.faces.bean.mws_ui;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.bean.BaseFacesBean;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.framework.IPortalServlet;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.auth.IAuthInfo;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.IAuthChallengeResponse;
import com.talrero.portal.mech.access.IAuthScheme;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.IServer;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Provide data for the maintenance page
 */
public class BaseMaintenancePage extends BaseFacesBean {
    public BaseMaintenancePage() { 
        super();
    }
    
    public String getMaintenanceReason() {
        IClusterProvider clusterProvider = 
            (IClusterProvider)PortalSystem.getComponentProvider(IClusterProvider.class);
        
        IServer server = clusterProvider.getServer();
        String maintenanceReason = server.getMaintenanceReason();
        
        // When StringTools reports the server's reason empty, the 'maintenance.default.reason'
        // entry of the WmPortalLibrary resource bundle is resolved as an EL expression and used
        // instead.
        if (StringTools.isEmpty( maintenanceReason ) ) {
            maintenanceReason = 
                (String) resolveExpression("#{WmPortalLibrary.resourceBundle['maintenance.default.reason']}");
        }

        return maintenanceReason;
    }
    
    
    public String getLogoutURL() {
    	try {
    		IWebApplication webApp = 
    			(IWebApplication)PortalSystem.getComponentProvider(IWebApplication.class);
    		IPortalServlet mwsServlet = webApp.getPortalServlet();
    		HttpServletRequest httpRequest = 
    			(HttpServletRequest)mwsServlet.getCurrentRequestForThread();
    		
    		IContextProvider cp =
    			(IContextProvider)PortalSystem.getComponentProvider(IContextProvider.class);
    		IContext ctx = cp.acquireContext(httpRequest);
    		
    		Map authinfo = (Map)ctx.getInternalPrincipalData();
    		
    		String authtype = null;
    		
    		// The principal data carries an auth type only when it implements IAuthInfo;
    		// otherwise, or when that type is null, no logout URL is offered and null is returned.
    		if (authinfo instanceof IAuthInfo)
    			authtype = ((IAuthInfo)authinfo).getAuthType();
			if (authtype == null)
				return null;
    		
    		// Try locating the access mechanics
    		IMechanicsManager mm =
                (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);

            IAccessMechanics am = (IAccessMechanics) mm.getMechanics("access");
            
            // Locate the auth scheme for that auth type
            IAuthScheme scheme = am.getAuthScheme(authtype);

            IAuthChallengeResponse challenger = scheme.getAuthChallengeResponse();
            return challenger.getLogoutURL(httpRequest);
    	}
    	catch (Throwable t) {
    		error(t);
    		return null;
    	}
    }
}
