/*
 * Builds select items for the character encodings stored as children of the portal folder that
 * "folder.encodings" resolves to. Each item takes the child's name as its value and the child's
 * description as its label, and the list is sorted by label. Any exception is logged and reported
 * through ContextUtils, and the list built up to that point is returned.
 */
package com.talrero.caf.faces.data.encoding;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IFolderMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.faces.model.SelectItem;

/**
 * Holds methods for character encoding lookup.
 */
public class PortalCharacterEncodingsLoader
{
	public static List<SelectItem> loadPortalCharacterEncodings()
	{
		List<SelectItem> charEncodings = new ArrayList<SelectItem>();
		
		try
		{
			IContextProvider cp = (IContextProvider)PortalSystem.getComponentProvider(IContextProvider.class);
			IContext context = cp.acquireContext(true);
			
			IThingID encodingsId = (IThingID)PortalSystem.getPortalSystem().acquireURI("folder.encodings");
			// If the folder URI does not resolve, the list stays empty and the sort below runs on
			// nothing.
			if (encodingsId != null)
			{
				IMechanicsManager mm = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
				IFolderMechanics fm = (IFolderMechanics)mm.getMechanics(encodingsId);
			  
		        // Children are listed for the user of the context acquired above.
		        IThingIDList encodings = fm.listChildren (encodingsId, context.getUserID(), 0, -1);
		  
		        // LOOP through the returned Thing IDs
		        for (int i = 0; i < encodings.size(); i++)
		        {
		        	IThingID encoding = encodings.getThingID(i);
		        	charEncodings.add(new SelectItem(encoding.getThing().getName(), encoding.getThing().getDescription())); 
		        }
			}
			
	        // sort the options
	        Collections.sort(charEncodings, new Comparator<SelectItem> () {
	        	public int compare (SelectItem o1, SelectItem o2)
	        	{
	        		// Labels are compared with String.compareTo, so the order is case-sensitive:
	        		// "Zeta" sorts before "alpha".
	        		return o1.getLabel().compareTo(o2.getLabel());
	        	}
	        } );		
		}
		catch (Exception e)
		{
	    	LogUtils.log(e);
	    	ContextUtils.error(e);
		}		
		
		return charEncodings;
	}
}
