package com.talrero.caf.faces.data.portal;

import com.talrero.caf.faces.bean.PageFlowScopeAdapter;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.IContentProvider;
import com.talrero.caf.faces.render.util.URLUtils;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.alias.IAliasPolicy2;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.biz.view.IViewablePolicy;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;

import java.io.Serializable;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;
import javax.faces.context.FacesContext;
import javax.jcr.ItemNotFoundException;

/**
 * Data model representing a read-only portal item. There is one URI component:
 * item ID.
 */
public class PortalItemModel extends PageFlowScopeAdapter implements IContentProvider, Serializable {

	/**
	 * Item ID kept as a string, and the only state that survives serialization; the view is
	 * rebuilt from it on demand.
	 */
	protected String m_itemID = null;
	/**
	 * Cached view of the item. Transient, so after deserialization it is null and refresh() loads
	 * it again from m_itemID.
	 */
	protected transient IView m_thingView = null;

	/**
	 * Default constructor to construct an empty data model. Call
	 * {@link #setItemID(String)} to initialize this data model.
	 */
	public PortalItemModel() {};

	/**
	 * Convenience constructor
	 * @param thingID Portal item ID
	 */
	public PortalItemModel(IThingID thingID) {
		// Only the ID is stored here; the view is loaded on first access through refresh().
		m_itemID = String.valueOf(thingID.getDbID());
	}

	/**
	 * Convenience constructor
	 * @param view Portal item view
	 */
	public PortalItemModel(IView view) {
		try
		{
			// The given view becomes the cache, so refresh() will not fetch the item again for
			// this ID.
			m_thingView = view;
			// Fails with a NullPointerException if the view has no "dbID" property.
			m_itemID = view.getProperty("dbID").toString();
		}
		catch (PortalException e)
		{
			throw new ContentProviderException(e);
		}
	}

	/**
	 * @return Item ID
	 */
	public String getItemID() {
		return m_itemID;
	}

	/**
	 * Configure this data model's data based on a portal item ID. Note that
	 * item IDs are not persistent across application restarts.
	 * @param itemID Portal item ID
	 */
	public void setItemID(String itemID) {
		// A null itemID throws here. The cached view is dropped only when the ID actually changes,
		// so setting the same ID keeps it.
		if(!itemID.equals(m_itemID)) {
			m_itemID = itemID;
			m_thingView = null;
		}
	}

	/**
	 * @return URL of this portal item. This looks like:
	 * <tt>http://hostname:port/com/talrero/portal/x/...</tt>
	 * @throws ContentProviderException
	 */
	public String getURL() throws ContentProviderException {
		try {
			// If the item no longer exists, refresh() throws ItemNotFoundException, which maps to
			// a null URL.
			refresh();
			return m_thingView.getURI().toString();
		}
		catch (PortalException e) {
			throw new ContentProviderException(e);
		}
		catch (ItemNotFoundException e1) {
			return null;
		}
	}
	
	/**
	 * 
	 * @return URL of this portal item's icon, or <tt>null</tt> on failure
	 */
	public String getIconURL(){
		try {
			refresh();
			StringBuffer urlBuffer = new StringBuffer();
			FacesContext facesContext = FacesContext.getCurrentInstance();
			if(facesContext != null) {
				urlBuffer.append(URLUtils.getFrontEndURL(facesContext));
			}
			else {
				// outside of a faces request, fall back to the cluster's context path
				IClusterProvider cp = (IClusterProvider) PortalSystem.getComponentProvider(IClusterProvider.class);
				urlBuffer.append(cp.getContextPath());
			}
			
			// The icon path from the item's policy is appended to the front-end or context-path
			// prefix built above.
			IBizPolicyManager bizPolicyMgr = (IBizPolicyManager) PortalSystem.getComponentProvider(IBizPolicyManager.class);
			IBasicPolicy bizPolicy = (IBasicPolicy) bizPolicyMgr.getBizPolicy(m_thingView.getURI());
			IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
			IContext context = cp.acquireContext(true);
						
			urlBuffer.append(bizPolicy.getIcon(context, m_thingView.getURI(), null));
			return urlBuffer.toString();
		}catch(Exception e){
			// Any failure, including a missing item, is logged at debug level only, and the method
			// returns null.
			LogUtils.log(LogUtils.LEVEL_DEBUG, e.getMessage());
		}
		return null;	
	}

	/**
	 * @return Name of this portal item. This is the internal name not the
	 * localized name for this item.
	 * @throws ContentProviderException
	 */
	public String getName() throws ContentProviderException {
		try {
			refresh();
			return (String)m_thingView.getProperty("name");
		}
		catch (PortalException e) {
			throw new ContentProviderException(e);
		}
		catch (ItemNotFoundException e1) {
			return null;
		}
	}

	/**
	 * @return The localized name for this portal item.
	 * @throws ContentProviderException
	 */
	public String getDisplayName() throws ContentProviderException {
		try {
			refresh();

			IMechanicsManager mechMgr = (IMechanicsManager)PortalSystem.getComponentProvider(IMechanicsManager.class);
			IMechanics mechanics = mechMgr.getMechanics(m_thingView.getURI());

			String name = null;
			// A list property is tried only for IBasicMechanics. Otherwise, or when it is null,
			// the internal name is returned.
			if(mechanics instanceof IBasicMechanics) {
				name = ((IBasicMechanics)mechanics).getListProperty(m_thingView, "name");
			}
			if(name != null) {
				return name;
			}

			return (String)m_thingView.getProperty("name");
		}
		catch (PortalException e) {
			throw new ContentProviderException(e);
		}
		catch (ItemNotFoundException e1) {
			return null;
		}
	}

	/**
	 * @return Portal item description. This is the internal description not
	 * the localized description for this item.
	 * @throws ContentProviderException
	 */
	public String getDescription() throws ContentProviderException {
		try {
			refresh();
			return (String)m_thingView.getProperty("description");
		}
		catch (PortalException e) {
			throw new ContentProviderException(e);
		}
		catch (ItemNotFoundException e1) {
			return null;
		}
	}

	/**
	 * @return All of the property names for this portal item
	 */
	public Object[] getPropertyKeys() {
		// With no item ID this returns a single empty key instead of loading anything.
		if(m_itemID != null) {
			try {
				refresh();
				return m_thingView.getPropertyNames().toArray();
			}
			catch (PortalException e) {
				throw new ContentProviderException(e);
			}
			catch (ItemNotFoundException e1) {
				return null;
			}
		}
		else
			return new Object[] {""};
	}

	/**
	 * "itemID" and "iconURL" are answered without loading the view. For other names, a stored null
	 * value is typed as String when the key exists and as null when it does not.
	 */
	public Class<?> getType(Object propertyName) throws PropertyNotFoundException {
		//existing properties
		if(propertyName.equals("itemID")) {
			return String.class;
		}
		else if(propertyName.equals("iconURL")) {
			return String.class;
		}
		else {
			try {
				refresh();
				Object value = m_thingView.getProperty((String)propertyName);
				
				//If null, we don't know the type...
				return (value != null) ? value.getClass() : 
					(m_thingView.getProperties().containsKey(propertyName)) ? String.class : null;
			}
			catch (PortalException e) {
				throw new ContentProviderException(e);
			}
			catch (ItemNotFoundException e1) {
				return null;
			}
		}
	}

	public Object getValue(Object propertyName) throws ELException, PropertyNotFoundException {
		//existing properties
		if(propertyName.equals("itemID")) {
			return m_itemID;
		}
		else if(propertyName.equals("iconURL")) {
			return getIconURL();
		}
		else {
			try {
				refresh();
				return (m_thingView != null) ? m_thingView.getProperty((String)propertyName) : null;
			}
			catch (PortalException e) {
				throw new ContentProviderException(e);
			}
			catch (ItemNotFoundException e1) {
				return null;
			}
		}
	}

	/**
	 * Does this data model provide this property?
	 * @param propertyName Property name
	 * @return <tt>true</tt> if the data model responds to
	 * {@link #getValue(Object)} and {@link #getType(Object)} for this property.
	 * Otherwise, <tt>false</tt>
	 */
	public boolean hasProperty(Object propertyName) {
		// The synthetic names "itemID" and "iconURL" report false, so only properties held by the
		// view count. UpdateablePortalItemModel.setProperty relies on this check.
		if(propertyName.equals("itemID") || propertyName.equals("iconURL")) {
			return false;
		}
		else {
			try {
				refresh();
				return (m_thingView != null)
					? m_thingView.getProperties().containsKey(propertyName)
					: false;
			}
			catch (PortalException e) {
				throw new ContentProviderException(e);
			}
			catch (ItemNotFoundException e1) {
				return false;
			}
		}
	}

	/**
	 * @return All of the aliases for this portal item
	 */
	public String[] getAliases() {
		try {
			refresh();
			IBizPolicyManager bizPolicyMgr = (IBizPolicyManager) PortalSystem.getComponentProvider(IBizPolicyManager.class);
			// The alias policy is looked up by its name rather than by the item's URI. Any failure
			// yields an empty array, not null.
			IAliasPolicy2 aliasPolicy2 = (IAliasPolicy2) bizPolicyMgr.getBizPolicy("alias2");
			IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
			IContext context = cp.acquireContext(true);
			
			return aliasPolicy2.listAliases(context, m_thingView.getURI());
		}catch(Exception e){
			LogUtils.log(LogUtils.LEVEL_DEBUG, e.getMessage());
		}
		return new String[]{};
	}
	
	/**
	 * 
	 * @return path 
	 */
	public String getHierachicalUri() {
		try {
			refresh();
			IMechanicsManager mm = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
			IViewableMechanics vm = (IViewableMechanics) mm.getMechanics(m_thingView.getURI());
			return vm.getHierachicalUri(m_thingView.getURI());
		}catch(Exception e){
			LogUtils.log(LogUtils.LEVEL_DEBUG, e.getMessage());
		}
		return null;
	}
	
	/**
	 * Loads the view only when none is cached. An unresolvable ID throws ContentProviderException.
	 * A policy that returns no view throws ItemNotFoundException, which the getters turn into null
	 * or false.
	 */
	private void refresh() throws ContentProviderException, ItemNotFoundException {
		try {
			if(m_thingView == null) {
				IURI thingURI = PortalContainerModel.getURI(m_itemID);
				if(thingURI == null) throw new ContentProviderException("Invalid item ID: " + m_itemID);
				
				IContextProvider cp = (IContextProvider)PortalSystem.getComponentProvider(IContextProvider.class);
				IContext context = cp.acquireContext(true);
				
				IBizPolicyManager bizPolicyMgr = (IBizPolicyManager) PortalSystem.getComponentProvider(IBizPolicyManager.class);			
				IViewablePolicy vp = (IViewablePolicy)bizPolicyMgr.getBizPolicy(thingURI);

				m_thingView = vp.view(context, thingURI);
				if(m_thingView == null) throw new ItemNotFoundException();
			}
		}
		catch (PortalException e) {
			throw new ContentProviderException(e);
		}
		
	}
	
	/**
	 * Generate a developer-friendly string describing this portal item
	 * @return Developer-friendly string describing this portal item
	 */
	@Override
	public String toString() {
		// Each getter may load the view, so this can hit the portal and throw
		// ContentProviderException.
		StringBuffer sb = new StringBuffer();
		sb.append("id=").append(getItemID());
		sb.append("; name=(").append(getName()).append(")");
		sb.append("; description=(").append(getDescription()).append(")");
		sb.append("; url=").append(getURL());
		return sb.toString();
	}
}
