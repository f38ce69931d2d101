/*
 * Abstract, page-flow-scoped model of one directory principal, whose kind (user, group or role)
 * comes from the subclass's getPrincipalType. The principal can be selected by URI, DN, ID or
 * alias. The model exposes the principal's properties, its attribute providers and a flattened
 * attribute map. The resolved IDirPrincipal is cached together with the provider map and attribute
 * map derived from it. Each setter calls clear() before switching to a different principal, so the
 * derived maps are rebuilt lazily for the new one. The portal context and biz policies are looked
 * up on first use and kept in transient fields. Serialization stores only the DN and resolves it
 * again on read. Most getters log failures and return null rather than throw.
 */
package com.talrero.caf.faces.data.dir;

import com.talrero.caf.common.EqualsUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.bean.PageFlowScopeAdapter;
import com.talrero.caf.faces.render.util.URLUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.dir.IDirSystemBizPolicy;
import com.talrero.portal.bizPolicy.biz.dir.IPrincipalAttributeBizPolicy;
import com.talrero.portal.bizPolicy.biz.dir.IPrincipalBizPolicy;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PrincipalModel extends PageFlowScopeAdapter implements IPrincipalProvider, Externalizable {
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * A null value means no principal is resolved; getDirPrincipal then falls back to the current
	 * user.
	 */
	protected transient IDirPrincipal      					   fDirPrincipal = null;
	/**
	 * Built lazily. It is keyed by provider ID, and the null key holds the common attributes.
	 */
	protected transient Map<IThingID, AttributeProviderModel>  fProvidersMap = null;  
	
	protected transient IContext					    		   fPortalContext;
	protected transient IPrincipalAttributeBizPolicy  	       fPapBizPolicy;
	protected transient IDirSystemBizPolicy 		           fDirSysBizPolicy;
	protected transient IPrincipalBizPolicy  		           fPrincipalBizPolicy;
	
	/**
	 * Flattened map from attribute name to value, built from every provider in fProvidersMap.
	 */
	protected transient Map<Object, Object>                    fPrincipalAttributes;		
	
	public abstract int getPrincipalType();
	
	/**
	 * Drops the principal and the caches derived from it, but keeps the context and policies,
	 * which do not depend on the principal.
	 */
	protected void clear() {
		fDirPrincipal = null;
		fProvidersMap = null;
		fPrincipalAttributes = null;
	}
	
	/**
	 * A failed lookup leaves the field null, so the next call tries again.
	 */
	protected IDirPrincipal getDirPrincipal() {
		if (fDirPrincipal == null) {			
			try {					
				// default to the current user
				fDirPrincipal =    getDirSystemBizPolicy().lookupPrincipalByURI(getPortalContext(), getPortalContext().getUserDirectoryURI());
			} catch (Exception e) {				
				logger.warn(e.getMessage(), e);				
				fDirPrincipal = null;	
			}			
		}
				
		return(fDirPrincipal);
	}
	
	/**
	 * When the same principal is set again, the cached provider and attribute maps are kept.
	 */
	protected void setDirPrincipal(IDirPrincipal principal) {		
		if ((fDirPrincipal == null) || (!fDirPrincipal.equals(principal))) {
			clear();

			fDirPrincipal = principal;
		}
	}		
	
	/**
	 * A null URI clears the model, so later getters resolve the current user instead.
	 */
	public void setPrincipalURI(IURI uri) {							
		if (uri == null) {
			clear();			
		} else {
			try {
				// A lookup happens only when the URI differs. If that lookup fails, the caches are
				// already cleared and the field is null, so getters fall back to the current user.
				if ((fDirPrincipal == null) || (!uri.equals(fDirPrincipal.getDirectoryURI()))) {
					clear();
					
					fDirPrincipal = getDirSystemBizPolicy().lookupPrincipalByURI(getPortalContext(), uri);										
				}						
			} catch (Exception e) {
				logger.warn(e.getMessage(), e);				
				fDirPrincipal = null;			
			}			
		}
	}
	
	/**
	 * If no principal resolves, getDirPrincipal returns null. The resulting exception is caught,
	 * logged and turned into a null result, and the DN, ID and email getters behave the same way.
	 */
	public IURI getPrincipalURI() {
		try {
			return(getDirPrincipal().getDirectoryURI());
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);  	    			  		
			return(null);
		}
	}			
	
	
	public String getPrincipalDN() {
		try {
			return(getDirPrincipal().getDN());
		} catch(Exception e) {
			logger.warn(e.getMessage(), e);					
			return(null);
		}
	}
	
	public void setPrincipalDN(String dn) {
		if (dn == null) {
			clear();
		} else {
			try {
				// The DN lookup is limited to the subclass's principal type.
				if ((fDirPrincipal == null) || (!dn.equals(fDirPrincipal.getDN()))) {

					clear();
					fDirPrincipal =  getDirSystemBizPolicy().lookupPrincipalByDN(getPortalContext(), dn, getPrincipalType());			
				}				
			} catch (Exception e) {
				logger.warn(e.getMessage(), e);				
				fDirPrincipal = null;			
			}			
		}		
	}
	
	public String getPrincipalID() {		
		try {
			return(getDirPrincipal().getName());		
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);					
			return(null);
		}
	}
	
	public void setPrincipalID(String principalID) {		
		if (principalID == null) {
			clear();
		} else {
			try {
				if ((fDirPrincipal == null) || (!principalID.equals(fDirPrincipal.getName()))) {
					clear();
					
					fDirPrincipal = getDirSystemBizPolicy().lookupPrincipalByID(getPortalContext(), principalID, getPrincipalType());										
				}			
			} catch (Exception e) {
				logger.warn(e.getMessage(), e);				
				fDirPrincipal = null;			
			}			
		}
	}		
	
	public void setPrincipalAlias(String alias) {		
		if (alias == null) {
			clear();
		} else {
			try {
				// Unlike the other setters, the alias is always resolved first and then compared
				// by principal equality, because an alias cannot be checked against the cached
				// principal directly.
				IDirPrincipal newDirPrincipal = getDirSystemBizPolicy().lookupPrincipalByAlias(getPortalContext(), alias);								
				
				if ((fDirPrincipal == null) || (!fDirPrincipal.equals(newDirPrincipal))) {
					clear();
					
					fDirPrincipal = newDirPrincipal;										
				}			
			} catch (Exception e) {
				logger.warn(e.getMessage(), e);				
				fDirPrincipal = null;			
			}			
		}
	}		
	
	/**
	 * A failure to acquire the context is rethrown unchecked, because callers such as the lookup
	 * setters only catch around it.
	 */
	protected IContext getPortalContext() {
		if (fPortalContext == null)  {
			try {
				IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
				fPortalContext = cp.acquireContext(true);							
			} catch(PortalException e) {
				throw new RuntimeException(e);
			}
			
		}
		
		return(fPortalContext);
	}
	
	/**
	 * The three policy getters each fetch their named policy once and cache it in a transient
	 * field.
	 */
	protected IPrincipalAttributeBizPolicy getPrincipalAttributeBizPolicy() throws BizException {
		if (fPapBizPolicy == null) {
			IBizPolicyManager bizPolicyManager = (IBizPolicyManager) PortalSystem.getComponentProvider(IBizPolicyManager.class);
			fPapBizPolicy =  (IPrincipalAttributeBizPolicy) bizPolicyManager.getBizPolicy("principalAttribute");
		}
		return(fPapBizPolicy);
	}		
	
	protected IDirSystemBizPolicy getDirSystemBizPolicy() throws BizException {
		if (fDirSysBizPolicy == null) {
			IBizPolicyManager bizPolicyManager = (IBizPolicyManager) PortalSystem.getComponentProvider(IBizPolicyManager.class);
			fDirSysBizPolicy = (IDirSystemBizPolicy) bizPolicyManager.getBizPolicy("directorysystem");
		}
		return(fDirSysBizPolicy);
	}			
	
	protected IPrincipalBizPolicy getPrincipalBizPolicy() throws BizException {
		if (fPrincipalBizPolicy == null) {
			IBizPolicyManager bizPolicyManager = (IBizPolicyManager) PortalSystem.getComponentProvider(IBizPolicyManager.class);
			fPrincipalBizPolicy = (IPrincipalBizPolicy) bizPolicyManager.getBizPolicy("principal");
		}
		return(fPrincipalBizPolicy);
	}			
	
	/**
	 * The mechanics that handle the principal's URI produce the link. Only a PortalException is
	 * turned into null; runtime exceptions propagate.
	 */
	public String getLink() {
		String link = null;
		
		IViewableMechanics princMech;
		try {
			IMechanicsManager mechManger = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
			princMech = (IViewableMechanics)mechManger.getMechanics(getPrincipalURI());
			link = princMech.getLink(getPrincipalURI());
		} catch (PortalException e) {
			return(null);
		}
		
		return(link);
	}			
	
	/**
	 * Builds the icon URL by appending the principal's icon path to the front-end URL, which comes
	 * from the FacesContext when one exists and from the cluster provider otherwise.
	 */
	public String getIconURL() {
		try  {     
			StringBuffer urlBuffer = new StringBuffer();
			
			FacesContext facesContext = FacesContext.getCurrentInstance();
			if (facesContext != null) {
				urlBuffer.append(URLUtils.getFrontEndURL(facesContext));
			} else {
				IClusterProvider cp = (IClusterProvider) PortalSystem.getComponentProvider(IClusterProvider.class);		    	
				urlBuffer.append(cp.getFrontEndUrl());
			}              		    	

			IURI uri = getDirPrincipal().getDirectoryPrincipalID();
			// When the principal has no directory principal ID, the guest user's ID is used to
			// pick the icon.
			if (uri == null) {
				// fall back to guest
				uri = getDirSystemBizPolicy().lookupPrincipalByURI(getPortalContext(), PortalSystem.getPortalSystem().acquireURI("dir.guest.user")).getDirectoryPrincipalID();   
			}
						
			urlBuffer.append(getPrincipalBizPolicy().getIcon(getPortalContext(), uri, null));    	
			return(urlBuffer.toString());
		} catch(Exception e) {
			logger.warn(e.getMessage(), e);					
			return(null);
		}	
	}	
	
	public abstract String getDisplayName();
	
	public String getEmail() {
		try {
			return(getDirPrincipal().getEmail());
		} catch(Exception e) {
			logger.warn(e.getMessage(), e);					
			return(null);
		}		
	}
	
	public AttributeProviderModel[] getAttributeProviders() {
		// The size is taken after getAttributeProvidersMap() has run, because Java evaluates the
		// call's target before its argument, so fProvidersMap is already filled.
		return((AttributeProviderModel[])getAttributeProvidersMap().values().toArray(new AttributeProviderModel[fProvidersMap.size()]));
	}
	
	/**
	 * @return map with key = IThingID of provider, value = AttributeProviderModel
	 */
	protected Map<IThingID, AttributeProviderModel> getAttributeProvidersMap() {
		if (fProvidersMap == null) {
			try {
				// A LinkedHashMap keeps the listed providers in order and puts the common (null)
				// provider last.
				fProvidersMap = new LinkedHashMap<IThingID, AttributeProviderModel>();
				
				IThingIDList providersIDList = getDirSystemBizPolicy().listPrincipalAttributeProviders(getPortalContext(), getPrincipalType());
				
				for (Iterator<IThingID> it = providersIDList.getList().iterator(); it.hasNext();) {
					IThingID thingID = it.next();
					
					fProvidersMap.put(thingID, new AttributeProviderModel(thingID, getPrincipalURI()));
				}			
				
				// add null provider (null provider represents the common Principal Attributes)
				fProvidersMap.put(null, new AttributeProviderModel(null, getPrincipalURI()));
			} catch (BizException e) {
				logger.warn(e.getMessage(), e);

				// The empty map is cached, so the providers are not listed again until clear();
				// any entries already added are discarded.
				fProvidersMap = Collections.emptyMap();				
			}
		}
		
		return(fProvidersMap);
	}		
    
    public Map<Object, Object> getAttributes() {  
    	// Because providers are visited in map order, a name found in several providers takes the
    	// value from the last one, which is the common provider. The map is then cached until
    	// clear().
    	if (fPrincipalAttributes == null) {    	
    		fPrincipalAttributes = new HashMap<Object, Object>(64);
    		
	        for (Iterator<AttributeProviderModel> it = getAttributeProvidersMap().values().iterator(); it.hasNext();) {    		       	
	        	AttributeProviderModel attrProviderModel = it.next();

	        	for (Iterator<Map.Entry<String, AttributeModel>> attrIt = attrProviderModel.getAttributesMap().entrySet().iterator(); 
	        	         attrIt.hasNext();) {
	        		Map.Entry<String, AttributeModel> entry = attrIt.next();

	        		Object key = entry.getKey();
	        		AttributeModel attr = entry.getValue(); 	        		
	        	
	        		// map keyed by attr name, valued by attr value.
	        		fPrincipalAttributes.put(key, attr.getValue());
	        	}
	    	}
    	}

		return(fPrincipalAttributes);
    }
    
    /**
     * Passing null returns the model of the common attributes.
     */
    public AttributeProviderModel getAttributeProvider(IThingID providerThingID) {
    	return((AttributeProviderModel) getAttributeProvidersMap().get(providerThingID));
    }    
    
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    	String principalDN = in.readUTF();
    	
    	// An empty DN, as written for an unset principal, leaves the model unset, so it falls back
    	// to the current user.
    	if (!StringTools.isEmpty(principalDN)) {
	    	// lookup IDirPrincipal
	    	setPrincipalDN(principalDN);
    	}    
    }
    
    public void writeExternal(ObjectOutput out) throws IOException {    	
    	try {
			// Reads the field directly rather than through getDirPrincipal, so an unresolved model
			// writes "" without looking up the current user.
			out.writeUTF(fDirPrincipal == null ? "" : fDirPrincipal.getDN());
		} catch(PortalException ex) {
			throw new IOException(ex.toString());
		}
	}
		
		
	@Override
	public boolean equals(Object obj) {
		// Two models are equal when they have the same principal type, both principals resolve,
		// they share a directory service ID and their DNs match. A PortalException during the
		// service check is logged, and the comparison continues with the DNs.
		if (obj instanceof PrincipalModel) {
			PrincipalModel other = (PrincipalModel) obj;
			
			if (getPrincipalType() != other.getPrincipalType()) {
				return(false);
			}					
			
			try {
				IDirPrincipal thisDirPrincipal = getDirPrincipal();
				IDirPrincipal otherDirPrincipal = other.getDirPrincipal();
				
				if ((thisDirPrincipal == null) || (otherDirPrincipal == null)) {
					logger.warn("DirPrincipal resolved to null for: " + (thisDirPrincipal == null ? this.toString() : other.toString()));
					return(false);
				} else if (!EqualsUtil.areEqual(thisDirPrincipal.getDirectoryServiceThingID(), otherDirPrincipal.getDirectoryServiceThingID())) {
					return(false);
				}
			} catch (PortalException e) {
				logger.warn(e.getMessage(), e);
			}

			return(EqualsUtil.areEqual(getPrincipalDN(), other.getPrincipalDN()));
		} else {
			return(super.equals(obj));
		}
	}
	
	@Override
	public int hashCode() {
		// Uses only the DN, which equal models share, so equal models get equal hash codes; a null
		// DN hashes to 0.
		String dn = getPrincipalDN();
		return(dn == null ? 0 : dn.hashCode());
	}
	
	@Override
	public String toString() {
		// The getters used here can trigger a principal lookup, including the fallback to the
		// current user.
		StringBuffer sb = new StringBuffer();

		sb.append("id=").append(getPrincipalID());
		sb.append("; dn=(").append(getPrincipalDN()).append(")");
		sb.append("; type=").append(getPrincipalType());
		
		return(sb.toString());
	}		
	
	/**
	 * Returns null when no principal URI can be resolved.
	 */
	public String getPrincipalURIAsString() {
		IURI principalURI = getPrincipalURI();
		if (principalURI == null) {
			return(null);
		} else {
			return(principalURI.toString());
		}			
	}	
}
