/*
 * Opens a modal dialog that shows the calendar view for one person, backed by a
 * PersonCalendarDialogBean. The constructor names the view resource and the bean, createPageBean
 * supplies the bean instance, and getControlBean hands that bean back with its own type.
 */
package com.zallador.caf.controls.mwsx;

import com.talrero.caf.faces.component.AbstractCompositeViewModalDialog;

import java.io.Serializable;

/**
 * The PersonCalendarDialog class provides a calendar view 
 * for the selected individual, showing that individual's availability.
 */
public class PersonCalendarDialog extends AbstractCompositeViewModalDialog {
    
	//----------------------------------------------------------------------------------------------
    // Constants
	//----------------------------------------------------------------------------------------------
    
    private static final long serialVersionUID = 1L;

    //----------------------------------------------------------------------------------------------
    // Constructors
	//----------------------------------------------------------------------------------------------

    /**
     * Class constructor. 
     */
	public PersonCalendarDialog() {
    
		// The second argument is the bean's name and matches the simple class name of the bean
		// that createPageBean returns.
		super( "com/zallador/caf/controls/mwsx/PersonCalendarDialog.view", "PersonCalendarDialogBean" );
    }

	//----------------------------------------------------------------------------------------------
	// Protected methods
	//----------------------------------------------------------------------------------------------

	protected Serializable createPageBean() {
		
		// Each call builds a new, empty bean, so no state is shared between calls.
		return new PersonCalendarDialogBean();
	}

	//----------------------------------------------------------------------------------------------
	// Public methods
	//----------------------------------------------------------------------------------------------

	/**
	 * Get the control model.
	 * 
	 * @return the control model.
	 */
	public PersonCalendarDialogBean getControlBean() {
		
		// A null bean comes back as null; a bean of any other type throws ClassCastException.
		return (PersonCalendarDialogBean)( this.getInternalPageBean() );
	}
}
