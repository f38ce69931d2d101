/*
 * Builds the grouped, sorted select items that let a JSF selection component offer principal
 * attributes, with one group per attribute provider. The constructors compute the groups eagerly
 * and pass them to initialize. calculateAttrValueItems acquires the portal context and two biz
 * policies, then collects groups from loadAttributesForProvider: first the common-attribute group
 * (null provider) if requested, then one group for each provider listed for the principal type.
 * loadAttributesForProvider turns attribute names and titles into items whose values are
 * PrincipalAttributeValueSource objects. Portal failures surface as FacesException.
 */
package com.talrero.caf.faces.data.dir;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.ISelectItemGroupProvider;
import com.talrero.caf.faces.data.object.DefaultSelectItemGroupProvider;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.dir.IDirSystemBizPolicy;
import com.talrero.portal.bizPolicy.biz.dir.IPrincipalAttributeBizPolicy;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.faces.model.SelectItemGroup;

public class PrincipalAttributeValueSourceSelectItemGroupProvider extends DefaultSelectItemGroupProvider implements ISelectItemGroupProvider {

	private static final long serialVersionUID = 1L;

	/**
	 * Orders items by label and puts null labels after non-null ones. It never returns 0: equal
	 * labels and two null labels both yield 1.
	 */
	protected final static class SelectItemComparator implements Comparator<SelectItem> {		
		
		/**
		 * Handles nulls in label 
		 */
        public int compare(SelectItem g1, SelectItem g2)  {
        	String prop1 = g1.getLabel();
        	String prop2 = g2.getLabel();
        	
        	int	result = 0;
        	if (prop1 == null && prop2 == null) {
        		result = 1;	        	        	
        	} else if (prop1 == null && prop2 != null) {
        		result = 1;
        	} else if (prop1 != null && prop2 == null) {
        		result = -1;
        	} else {
        		result = prop1.compareTo(prop2);
        		if (result == 0) {
        			result = 1;
        		}
        	}
        	return(result);        		
        }
	}
	
	/**
	 * Defaults to principal type 0, which loadAttributesForProvider maps to users, and includes
	 * the common attributes.
	 */
	public PrincipalAttributeValueSourceSelectItemGroupProvider() {
		this(0);
	}
	
	public PrincipalAttributeValueSourceSelectItemGroupProvider(int principalType) {
		this(principalType, true);
	}	
	
	/**
	 * All lookups run here in the constructor, so a portal context must be obtainable at
	 * construction time.
	 */
	public PrincipalAttributeValueSourceSelectItemGroupProvider(int principalType, boolean includeCommonAttrs) {
		initialize(calculateAttrValueItems(principalType, includeCommonAttrs));
	}	
	
	protected List<SelectItemGroup> calculateAttrValueItems(int principalType, boolean includeCommonAttrs) {
		List<SelectItemGroup> groups = new ArrayList<SelectItemGroup> ();
		try {
			IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
			IContext portalContext = cp.acquireContext(true);

			Locale locale = portalContext.getLocale();

    		IBizPolicyManager bizPolicyManager = (IBizPolicyManager) PortalSystem.getComponentProvider(IBizPolicyManager.class);
    		IPrincipalAttributeBizPolicy papBizPolicy = (IPrincipalAttributeBizPolicy) bizPolicyManager.getBizPolicy("principalAttribute");
    		IDirSystemBizPolicy dirSysPolicy = (IDirSystemBizPolicy) bizPolicyManager.getBizPolicy("directorysystem");

    		if (includeCommonAttrs) {
				SelectItemGroup attrGroup = loadAttributesForProvider(locale, portalContext, papBizPolicy, null, principalType, dirSysPolicy);
				if (attrGroup != null) {
					groups.add(attrGroup);
				}
			}
			
			// The provider whose ID equals this calendar URI is left out of the loop below.
			IURI calendarPapUri = PortalSystem.getPortalSystem().acquireURI("pap.user.calendar");			
			IThingIDList list = dirSysPolicy.listPrincipalAttributeProviders(portalContext, principalType);
			for (Iterator<IThingID> it = list.getList().iterator(); it.hasNext();) {
				IThingID thingID = it.next();
				
				if (thingID.equals(calendarPapUri)) {
					continue;
				}
				
				SelectItemGroup attrGroup = loadAttributesForProvider(locale, portalContext, papBizPolicy, thingID, principalType, dirSysPolicy);
				
				if (attrGroup != null) {
					groups.add(attrGroup);
				}
			}
			
			// Groups are sorted by display name, so the common "directory service" group has no
			// fixed position.
			Collections.sort(groups, new SelectItemComparator());			
			return(groups);
		} catch (PortalException e) {			
			throw new FacesException(e);
		}
	}
	
	
	protected SelectItemGroup loadAttributesForProvider(Locale locale, IContext portalContext, IPrincipalAttributeBizPolicy papBizPolicy, 
			IThingID providerThingID, int principalType, IDirSystemBizPolicy dirSysPolicy) throws PortalException {
		// For a principal type other than 0, 1 or 2, the sample URI stays null and is passed on as
		// is.
		IURI      sampleURI = null;	
		
		// 0 = user, 1 = group, 2 = role
		switch(principalType) {						
			case 1:
				// The well-known everyone group serves as a sample principal, so the policy can
				// report which attribute names groups have.
				IDirPrincipal group = dirSysPolicy.lookupPrincipalByAlias(portalContext, "dir.everyone.group");
				sampleURI = group.getDirectoryURI(); 	  		                	
				break;
			case 0:
				sampleURI = portalContext.getUserDirectoryURI();
				break;
			case 2:
				IDirPrincipal role = dirSysPolicy.lookupPrincipalByAlias(portalContext, "dir.admin.role");
				sampleURI = role.getDirectoryURI(); 	  		                	
			  	break;
			default:										
				break;			
		}	
		
		// A null providerThingID asks for the common principal attributes rather than a specific
		// provider's.
		List<String> namesList = papBizPolicy.getAttributeNames(portalContext, sampleURI, providerThingID);
		
	  	// Returning null tells the caller to add no group for this provider.
	  	if ((namesList == null) || (namesList.isEmpty())) {
	  		return(null);
	  	}  
	  	
	  	String displayName = null;
		
		// The common group gets a label localized through the current FacesContext; provider
		// groups use the provider thing's name in the locale's language-and-country form.
		if (providerThingID == null) {
			displayName = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(), "com.talrero.caf.faces.resources.FacesPortalResources", "principal.attrib.value.source.directory.service", new String[] {}, false);
		} else {
			IGlobalProvider gp = (IGlobalProvider) PortalSystem.getComponentProvider(IGlobalProvider.class);
			displayName = providerThingID.getThing().getName(gp.getLocaleLanguageWithCountry(locale));
		}

	  	SelectItemGroup group = new SelectItemGroup(displayName);
	  	
		List<SelectItem> attrsList = new ArrayList<SelectItem>();
		
		// Titles are read by the same index as names, so this relies on both lists being in the
		// same order and on there being at least as many titles as names.
		List<String> titlesList = papBizPolicy.getAttributeTitles(portalContext, sampleURI, providerThingID, locale);				
		
		for (int i = 0; i < namesList.size(); ++i) {
			String title = (String)titlesList.get(i);
			
			// Skips any attribute whose title is "dn" in any letter case, for example "DN".
			if (title.equalsIgnoreCase("dn")) {
				continue;
			}
			
			// The item value records both the provider ID and the attribute name; the localized
			// title becomes the label.
			Object value = new PrincipalAttributeValueSource(providerThingID, (String) namesList.get(i));														
			attrsList.add(new SelectItem(value, title));
		}			
					
		Collections.sort(attrsList, new SelectItemComparator());												  				  						
		// Items within a group are sorted by title before being stored as an array.
		group.setSelectItems((SelectItem[]) attrsList.toArray(new SelectItem[attrsList.size()]));

  	
		return(group);
	}	
}
