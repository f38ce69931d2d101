/*
 * Opens a modal dialog that shows a person's profile, backed by a PersonProfileDialogBean, in the
 * same way as the calendar dialog. It has no typed getter for its bean. Its only extra member
 * marks the inherited getInternalPageBeanName as deprecated.
 */
package com.zallador.caf.controls.mwsx;

import com.talrero.caf.faces.component.AbstractCompositeViewModalDialog;

import java.io.Serializable;

/**
 * The PersonProfileDialog class provides a profile view 
 * for the selected individual.
 */
public class PersonProfileDialog extends AbstractCompositeViewModalDialog 
{
    // -----------------------------------------------------------------------------------------------------------------
    // Constants
    // -----------------------------------------------------------------------------------------------------------------

    private static final long serialVersionUID = 1L;

    // -----------------------------------------------------------------------------------------------------------------
    // Constructors
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Class constructor.
     */
    public PersonProfileDialog() {

        // The view path and the bean name "PersonProfileDialogBean" go to the superclass.
        super("com/zallador/caf/controls/mwsx/PersonProfileDialog.view", "PersonProfileDialogBean");

    } // Constructor

    // -----------------------------------------------------------------------------------------------------------------
    // Protected methods
    // -----------------------------------------------------------------------------------------------------------------

    protected Serializable createPageBean() {

        // Each call builds a new bean, so two calls never return the same object.
        return new PersonProfileDialogBean();

    } // createPageBean

    // -----------------------------------------------------------------------------------------------------------------
    // Public methods
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public String getInternalPageBeanName()
    {
        // Returns the superclass result unchanged; the override exists only to carry the
        // @Deprecated mark, so callers get a warning but the same value.
        return super.getInternalPageBeanName();
        
    } // getInternalPageBeanName

}
