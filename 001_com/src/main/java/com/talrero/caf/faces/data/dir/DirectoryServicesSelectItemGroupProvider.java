package com.talrero.caf.faces.data.dir;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.object.DefaultSelectItemGroupProvider;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;

/**
 * Select items for the directory services available to the current user,
 * preceded by an "any directory" option.
 */
public class DirectoryServicesSelectItemGroupProvider 
extends DefaultSelectItemGroupProvider
{
	private static final long serialVersionUID = -7142454153785469435L;
	
	/**
	 * If loading fails, the error is reported and initialize() is never called, so no items are
	 * set up.
	 */
	public DirectoryServicesSelectItemGroupProvider()
    {
    	try
    	{
         	// Setup the list of available directory services
        	List<SelectItem> availableDirectories = new ArrayList<SelectItem>();
        	
        	// Add the Any option first
        	String anyDirLabel = 
                ContextUtils.localizeMessage(
                        FacesContext.getCurrentInstance(), 
                        "com.talrero.caf.faces.resources.FacesPortalResources", //$NON-NLS-1$
                        "DirServiceSelect.any", //$NON-NLS-1$
                        null, false
                 );
        	// The value "*" is the same wildcard that DirectorySearchProvider treats as "all
        	// directories".
        	SelectItem item = new SelectItem("*", anyDirLabel); 	//$NON-NLS-1$
        	availableDirectories.add(item);
        	
        	IContextProvider cp = (IContextProvider) 
        		PortalSystem.getComponentProvider(IContextProvider.class);
        	IContext userContext = cp.acquireContext(true);
        	
            IDirSystem dirSystem = (IDirSystem) PortalSystem.getComponentProvider(IDirSystem.class);
                      
            // Only the directories available to the current user are listed.
            IThingIDList directoryServices = dirSystem.getDirectoryServices(userContext.getUserID());
            for(int i=0; i<directoryServices.size(); i++)
            {
            	IThingID thingID = directoryServices.getThingID(i);
            	
            	IDirService directoryServiceFromThingID = 
            		dirSystem.getDirectoryServiceFromThingID(thingID);
            	
            	// The item value is the thing ID string, which is what DirectorySearchProvider
            	// compares against. The label is the configured directory name.
            	item = new SelectItem(thingID.toString(),
            		directoryServiceFromThingID.getDirConfig().getDirectoryName()); 	
        		availableDirectories.add(item);
            }
        	
        	initialize(availableDirectories);
    	}
    	catch (PortalException pe)
    	{
    		ContextUtils.error(pe);
    	}
    }

}
