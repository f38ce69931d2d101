/*
 * Keeps pending property edits in a map layered over the inherited read-only item view:
 * setProperty stages a value, getValue answers from the staged map before the view, and save hands
 * the whole map to the item's basic policy in one update call.
 */
package com.talrero.caf.faces.data.portal;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.PortalSystem;

import java.util.HashMap;

/**
 * Portal item data model whose property values can be changed. Changed values
 * are kept until {@link #save()} writes them to the portal item.
 */
public class UpdateablePortalItemModel extends PortalItemModel {
	private static final long serialVersionUID = 1L;
	/**
	 * Staged edits keyed by property name; every constructor creates it, and save does not clear
	 * it.
	 */
	protected HashMap<String, Object> diffValues;
	public UpdateablePortalItemModel(){
		super();
		diffValues = new HashMap<String, Object>();
	}
	
	public UpdateablePortalItemModel(IThingID thingID) {
		super(thingID);
		diffValues = new HashMap<String, Object>();
	}

	public UpdateablePortalItemModel(IView view) {
		super(view);
		diffValues = new HashMap<String, Object>();
	}
	
	public void setProperty(String propertyName, Object propertyValue) {
		// Names the item view does not list, including itemID and iconURL, are dropped without
		// error.
		if(hasProperty(propertyName))
			diffValues.put(propertyName, propertyValue);
	}
	
	
	public Object getValue(Object propertyName) {
		// A staged null is still returned, because containsKey rather than a null check decides.
		if(diffValues.containsKey(propertyName))
			return diffValues.get(propertyName);
		else
			return super.getValue(propertyName);
	}
	
	public void save() throws PortalException {
		IContextProvider cp = (IContextProvider)PortalSystem.getComponentProvider(IContextProvider.class);
		IContext context = cp.acquireContext(true);
		IBizPolicyManager bpm = ((IBizPolicyManager)PortalSystem.getComponentProvider(IBizPolicyManager.class));
		IBasicPolicy bp = (IBasicPolicy)bpm.getBizPolicy(m_thingView.getURI());
		// Passes only the staged properties, not the item's other values.
		bp.updateProperties(context, m_thingView.getURI(), diffValues);
	}
}
