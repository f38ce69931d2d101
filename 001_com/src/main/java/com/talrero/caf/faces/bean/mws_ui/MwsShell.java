package com.talrero.caf.faces.bean.mws_ui;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.annotations.DTManagedBean;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.themes.IShellMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Assist bindings to your themes
 * 
 */
@ManagedBean(name="mwsShell")
@RequestScoped
@DTManagedBean (
        displayName = "MWS Shell",
        description = "Assist bindings for the current MWS shell"
)
public class MwsShell {
	private Logger logger = LoggerFactory.getLogger( this.getClass() );
	
	/**
	 * Get the current shell URI
	 * 
	 * @return a shell uri or null
	 */
    public IURI getShell() {
    	// Any Exception is logged at warn and turned into null, so callers must handle a missing
    	// shell.
    	try {
            IMechanicsManager mm = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
            IShellMechanics sm = (IShellMechanics) mm.getMechanics("wm_xt_shell");
            
   			IContextProvider cp = 
   				(IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);

   			return sm.getCurrentShellURI( cp.acquireContext(true) );
    	}
    	catch (Exception e) {
    		// log it and return nothing
    		logger.warn(e.getMessage(), e);
    		return null;
    	}
    }
    
    
    /**
     * Get a specific shell resource URI by the known shell section name.
     * 
     * @param shellSection - the shell section name
     * @param resourceName - the 'primary' resource within that shell section
     * 
     * @return a resource URI or null
     */
    public IURI shellResource(String shellSection, String resourceName) {
    	IURI resource = null;
    	try {
            IMechanicsManager mm = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
            IShellMechanics sm = (IShellMechanics) mm.getMechanics("wm_xt_shell");
            
   			IContextProvider cp = 
   				(IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);

   			String layout = sm.getCurrentShellLayout( cp.acquireContext(true), shellSection );
            
            // A resource is found only when the layout names a thing whose mechanics are container
            // mechanics. Otherwise, and after any exception, the result is null.
            if (StringTools.notEmpty( layout )) {
            	IURI folderId = PortalSystem.getPortalSystem().acquireURI( layout );
            	if (folderId instanceof IThingID) {
            		IMechanics m = mm.getMechanics(folderId);
            		
            		if (m instanceof IContainerMechanics) {
                		IContainerMechanics cm = (IContainerMechanics)m;
                		resource = cm.getPrimaryChild( (IThingID)folderId, resourceName);	
            		}
            	}
            }
    	}
    	catch (Exception e) {
    		// log it and return nothing
    		logger.warn(e.getMessage(), e);
    	}
    	
    	return resource;
    }

  
    /**
     * Get the extra html head tags of the current shell, if any.
     * 
     * @return tags, an empty string if there is no shell, or null
     */
    public String getHtmlHeadExtraTags() {
    	try {
    		IURI shell = getShell();
    		// A null shell also fails instanceof, so no shell yields an empty string.
    		if (!(shell instanceof IThingID)) {
    			return "";
    		}
    		
    		// Returns the shell thing's "head_html" property, which may be null. A value that is
    		// not a String fails the cast and is rethrown unchecked.
    		return (String) ObjectUtil.getPropertyValue(
    				((IThingID)shell).getThing(), "head_html" );
    	}
    	catch (Throwable t) {
    		throw new RuntimeException(t);
    	}
    }
}
