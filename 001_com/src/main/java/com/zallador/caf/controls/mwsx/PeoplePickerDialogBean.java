package com.zallador.caf.controls.mwsx;

import com.talrero.caf.faces.bean.BaseCompositeViewControlPageBean;

import javax.faces.context.FacesContext;
import javax.faces.context.PartialViewContext;

/**
 * Page Bean for the people picker dialog.
 */
public class PeoplePickerDialogBean extends BaseCompositeViewControlPageBean {

    /**
     * <code>serialVersionUID</code> The version for Java serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Held in this bean rather than in the composite's attribute map, unlike the other properties
     * here, so setRefreshOnApply does not change the composite's attributes.
     */
    protected String fRefreshOnApply = null;

    /**
     * Gets the command to be loaded by default when focus lands on dialog.
     * Returns the ID of the apply button if
     * <code>defaultCommand</code> is not defined
     * @return the default command
     */
    public String getDefaultCommand() {
        // Falls back to "applyButton" when neither a binding nor the composite attribute gives a
        // value.
        String defaultCommand = (String) getPropertyOrBindingValue("defaultCommand",
                String.class, fCompositeNamingContainer.getAttributes().get("defaultCommand"),
                "applyButton");
        return defaultCommand;

    }

    /**
     * @see #getDefaultCommand()
     * @param cmd the default command ID
     */
    public void setDefaultCommand(String cmd) {
        fCompositeNamingContainer.getAttributes().put("defaultCommand", cmd);
    }

    /**
     * Gets the component to retrieve focus when dialog loads.
     * Returns the ID of the query text field if
     * <code>defaultFocus</code> is not defined
     * @return the default focus
     */
    public String getDefaultFocus() {
        // Falls back to "queryText" when neither a binding nor the composite attribute gives a
        // value.
        String defaultFocus = (String) getPropertyOrBindingValue("defaultFocus",
                String.class, fCompositeNamingContainer.getAttributes().get("defaultFocus"),
                "queryText");
        return defaultFocus;

    }

    /**
     * @see #getDefaultFocus()
     * @param focus the default focus ID
     */
    public void setDefaultFocus(String focus) {
        fCompositeNamingContainer.getAttributes().put("defaultFocus", focus);
    }

    /**
     * Gets the value for the disableWhenHidden property.
     * @return the disableWhenHidden property's value
     */
    public boolean isDisableWhenHidden() {
        // Defaults to TRUE when nothing is configured.
        boolean disableWhenHidden = (Boolean) getPropertyOrBindingValue("disableWhenHidden",
                Boolean.class, fCompositeNamingContainer.getAttributes().get("disableWhenHidden"),
                Boolean.TRUE);

        return disableWhenHidden;
    }

    /**
     * Sets the value for the disableWhenHidden property.
     * @param disableWhenHidden the new value of the disableWhenHidden property
     */
    public void setDisableWhenHidden(boolean disableWhenHidden) {
        fCompositeNamingContainer.getAttributes().put("disableWhenHidden", disableWhenHidden);
    }

    /**
     * Constructs the dialog title based on which principals are accepted.
     * Internally consults with the searchbar and the swapbox, as those are the components accepting/
     * rejecting principal types.
     * @return Title text.
     */
    public String getTitleText() {
        // The generic plural title is the starting value. It stays when only one or no type is
        // searchable and none of the three type checks below matches, for example when no
        // principal type is allowed.
        String expression = "#{WmPortalLibrary.resourceBundle['component.principal-picker.modalDlg.principals.title']}";
        PeopleSearchBarBean searchBarBean = (PeopleSearchBarBean)getPeopleSearchBar().getControlBean();
        PeopleSwapBoxBean swapboxBean =  getPeopleSwapBox().getControlBean();


        // A type-specific title is used only when at most one principal type is searchable. The
        // swapbox's multiple-selection setting picks plural or singular. Users only with multiple
        // selections gives users.title. Users plus groups with single selection gives
        // principal.title.
        if (!searchBarBean.isMultiSearchForType()) {
            if (swapboxBean.isMultipleSelectionsAllowed()) {
                if (searchBarBean.isUserSearchAllowed()) {
                    expression = "#{WmPortalLibrary.resourceBundle['component.principal-picker.modalDlg.users.title']}";
                } else if (searchBarBean.isGroupSearchAllowed()) {
                    expression = "#{WmPortalLibrary.resourceBundle['component.principal-picker.modalDlg.groups.title']}";
                } else if (searchBarBean.isRoleSearchAllowed()) {
                    expression = "#{WmPortalLibrary.resourceBundle['component.principal-picker.modalDlg.roles.title']}";
                }
            } else {
                if (searchBarBean.isUserSearchAllowed()) {
                    expression = "#{WmPortalLibrary.resourceBundle['component.principal-picker.modalDlg.user.title']}";
                } else if (searchBarBean.isGroupSearchAllowed()) {
                    expression = "#{WmPortalLibrary.resourceBundle['component.principal-picker.modalDlg.group.title']}";
                } else if (searchBarBean.isRoleSearchAllowed()) {
                    expression = "#{WmPortalLibrary.resourceBundle['component.principal-picker.modalDlg.role.title']}";
                }
            }                
        } else {
            if (swapboxBean.isMultipleSelectionsAllowed()) {
                expression = "#{WmPortalLibrary.resourceBundle['component.principal-picker.modalDlg.principals.title']}";
            } else {
                expression = "#{WmPortalLibrary.resourceBundle['component.principal-picker.modalDlg.principal.title']}";
            }                
        }

        // Only the chosen expression is resolved, so a single bundle lookup happens per call.
        return (String) resolveExpression(expression);
    }


    
    /**
     * Resets the swapbox state when the dialog is re-rendered by an ajax request.
     */
    @Override
    protected void afterInvokeApplication() {
        super.afterInvokeApplication();
        if (fCompositeNamingContainer != null) {
            FacesContext context = getFacesContext();
            PartialViewContext pvc = context.getPartialViewContext();
            // Only an ajax request that re-renders this dialog's own client id resets the swapbox.
            // Full-page requests and ajax updates of other regions keep the current selection
            // state.
            boolean toRender = pvc.isAjaxRequest()
                    && pvc.getRenderIds().contains(fCompositeNamingContainer.getClientId(context));
            
            if (toRender) {
                PeopleSwapBox swap = getPeopleSwapBox();
                PeopleSwapBoxBean swapBean = swap.getControlBean();
                swapBean.resetBeanState();
            }

        }
    }
    

    public String getRefreshOnApply() {
        return (String) getPropertyOrBindingValue("refreshOnApply", String.class, 
                fRefreshOnApply, null);
    }

    public void setRefreshOnApply(String refreshOnApply) {
        this.fRefreshOnApply = refreshOnApply;
    }
    

    /**
     * Looked up from the view root on every call; never cached in this bean.
     */
    public PeopleSearchBar getPeopleSearchBar() {
        return (PeopleSearchBar)findComponentInRoot("peopleSearchBar");
    }

    public PeopleSwapBox getPeopleSwapBox() {
        return (PeopleSwapBox)findComponentInRoot("peopleSwapBox");
    }
    
}
