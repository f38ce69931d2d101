/*
 * A modal dialog that shows the resource picker view, pairing it with a new
 * ResourcePickerControlBean as its page bean.
 */
package com.talrero.caf.faces.component.respicker;

import com.talrero.caf.faces.component.AbstractCompositeViewModalDialog;
import com.talrero.caf.faces.component.respicker.view.ResourcePickerControlBean;

import java.io.Serializable;

public class ResourcePickerModalDialog extends AbstractCompositeViewModalDialog {
	private static final long serialVersionUID = 1L;

	protected static final String DIALOG_VIEW = "com/talrero/caf/faces/component/respicker/view/resourcePicker.view";
	
	/**
	 * Construct a Resource Picker Modal Dialog backed by the resource picker view.
	 */
	public ResourcePickerModalDialog() {
		// Passes the view path and the page bean name to the composite view dialog base.
		super(DIALOG_VIEW, "ResourcePickerControlPage");
	}
	
	public ResourcePickerControlBean getControlBean() {
		// The cast assumes the internal page bean is the one built by createPageBean.
		return (ResourcePickerControlBean)getInternalPageBean();
	}
	
	@Override
	protected Serializable createPageBean() {
		return new ResourcePickerControlBean();
	}
}
