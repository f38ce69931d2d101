package com.zallador.caf.controls.mwsx;

import com.sun.faces.context.StateContext;
import com.talrero.caf.faces.component.AbstractCompositeViewControl;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.context.ContextUtils;

import java.io.Serializable;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Composite view control whose page bean is a PeopleSwapBoxBean; after its view is built, it
 * places a caller-supplied popup facet into the popup bodies of the available and selected
 * principal tables.
 */
public class PeopleSwapBox extends AbstractCompositeViewControl
{
    private static final long serialVersionUID = 1L;

	/**
	 * Name of the optional facet; without it, both tables' popup bodies stay as the view defined
	 * them.
	 */
	public static final String FACET_POPUP_PANEL = "popupPanel";

    public PeopleSwapBox()
    {
        super("com/zallador/caf/controls/mwsx/PeopleSwapBox.view", "PeopleSwapBoxBean");
    }

	protected Serializable createPageBean()
    {
        return new PeopleSwapBoxBean();
    }

    public PeopleSwapBoxBean getControlBean()
    {
        // Casts the base class's internal page bean, which createPageBean supplies as a
        // PeopleSwapBoxBean.
        return (PeopleSwapBoxBean)getInternalPageBean();
    }

    @Override
    public void populateInitialComponents()
    {
        // Must run first so the two popup bodies exist before findComponent looks them up.
        super.populateInitialComponents();

        UIComponent facet = getFacet(FACET_POPUP_PANEL);
        if(facet != null)
        {
            // move the popup facet into both tables without recording it as a view modification
            final StateContext stateCtx = StateContext.getStateContext(FacesContext.getCurrentInstance());
            // Saved so the finally block restores the flag even if moving the components throws.
            final boolean originalTrackViewModifications = stateCtx.trackViewModifications();
            try
            {
                stateCtx.setTrackViewModifications(false);

                UIComponent popupPanelBody = findComponent("htmlForm:availablePrincipalsTable:popupPanelBody");
                if(popupPanelBody != null)
                {
                    List<UIComponent> children = popupPanelBody.getChildren();
                    // Clearing first means a repeated call replaces the popup content instead of
                    // adding to it.
                    children.clear();
                    children.add(facet);
                }

                popupPanelBody = findComponent("htmlForm:selectedPrincipalsTable:popupPanelBody");
                if(popupPanelBody != null)
                {
                    try
                    {
                        // A component has only one parent, so the second table gets a copy; adding
                        // the facet itself would detach it from the first table.
                        UIComponent copyComponent = ComponentUtils.copyComponent(getFacesContext(), facet);
                        List<UIComponent> children = popupPanelBody.getChildren();
                        children.clear();
                        children.add(copyComponent);
                    }
                    catch(Exception e)
                    {
                        // If the copy fails, the selected table keeps its old children, since
                        // clear runs only after a successful copy.
                        ContextUtils.error(e);
                    }
                }
            }
            finally
            {
                stateCtx.setTrackViewModifications(originalTrackViewModifications);
            }
        }
    }

}
