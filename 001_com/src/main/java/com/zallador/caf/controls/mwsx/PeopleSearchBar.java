/*
 * A people search bar whose page bean starts with fixed feature flags and whose refine panel is
 * loaded from an embedded XML view. On first load, after the base class loads its own view, the
 * refine panel is built while event processing, view-modification tracking and the binding
 * expression rewriter are temporarily replaced; a finally block restores all three. After that it
 * binds keyword-field availability to the bean's advanced-search state and fills the tooltip
 * components from the resource bundle. Binding expressions in the loaded view that name the page
 * beans listed by getPageNamesToReplaceInBindingExpressions are rewritten to point at this
 * control.
 */
package com.zallador.caf.controls.mwsx;

import com.sun.faces.context.StateContext;
import com.talrero.caf.faces.component.AbstractCompositeViewControl;
import com.talrero.caf.faces.component.search.SearchBar;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.render.util.CSSUtils;
import com.talrero.caf.faces.view.cache.BaseCachedBuilder;
import com.talrero.caf.faces.view.xml.IBindingExpressionReWriter;
import com.talrero.caf.faces.view.xml.InternalXMLViewLoader;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

public class PeopleSearchBar extends SearchBar {

    /**
	 * Default Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	@Override
	protected Serializable createPageBean() {
		// The refine-search button and the OR-condition option are turned off, and the user search
		// options and max-results field are turned on, before the bean is handed to the control.
		PeopleSearchBarBean peopleSearchBarBean = new PeopleSearchBarBean();
		peopleSearchBarBean.setRefineSearchButtonAvailable(false);
		peopleSearchBarBean.setUserSearchOptionsAvailable(true);
		peopleSearchBarBean.setMaxResultsFieldAvailable(true);
		peopleSearchBarBean.setUseOrConditionAvailable(false);
		
		return peopleSearchBarBean;
	}

    /* 
     * Loads the embedded view once and adds its first panel as the "refinePanel" facet,
     * then wires up the keyword field and tooltip texts.
     * 
     * (non-Javadoc)
     * @see com.talrero.caf.faces.component.search.SearchBar#ensureEmbeddedViewIsLoaded()
     */
    @Override
    public void ensureEmbeddedViewIsLoaded() {
        // The body runs when there are no children or when the marker attribute is absent; this
        // method never sets the marker itself, so whether later calls skip the body depends on the
        // superclass call.
        if (getChildCount() == 0 || !getAttributes().containsKey("__viewLoaded")) {
            super.ensureEmbeddedViewIsLoaded();

            // The current rewriter is kept so the finally block can put back the one that other
            // builders expect.
            IBindingExpressionReWriter oldReWriter = BaseCachedBuilder.getBindingExpressionReWriter();
            UIViewRoot view = null;

            FacesContext facesContext = getFacesContext();
            StateContext stateCtx = StateContext.getStateContext(facesContext);
            // Both original flags are captured here so that the finally block restores exactly
            // what the caller had.
            boolean originalTrackViewModifications = stateCtx.trackViewModifications();
            boolean originalProcessingEvents = facesContext.isProcessingEvents();

            try {
                // Tracking is turned off so the loaded panel is not recorded as a dynamic change
                // to the view, and events are turned off so building the panel does not publish
                // component events.
                facesContext.setProcessingEvents(false);
                stateCtx.setTrackViewModifications(false);

                // We have to setup binding expression rewriting for any binding expressions
                // inside the control which reference the control's page bean names.
                BaseCachedBuilder.setBindingExpressionReWriter(new AbstractCompositeViewControl.BindingExpressionReWriter(this));

                // Then we actually load the view
                view = InternalXMLViewLoader.createView(facesContext,
                        "com/zallador/caf/controls/mwsx/PeopleSearchBar.view");
                // Removes the first child of the view's first child, which detaches the panel from
                // the temporary view before it is placed in this control's facet map. A view with
                // no such child would throw IndexOutOfBoundsException.
                UIComponent facet = view.getChildren().get(0).getChildren().remove(0);
                // We need to strip forms in case an outer form exists; otherwise, the created form will be invalid
                // within an existing outer form.
                if (ComponentUtils.getForm(getFacesContext(), this) != null) {
                    // Only the facet is stripped, so a control without an enclosing form keeps the
                    // form from its view.
                    ComponentUtils.stripForms(facet, true);
                }

                // Events are re-enabled before the facet is added so that adding it publishes the
                // usual events; the finally block sets the same value again, which covers
                // exceptions thrown earlier.
                facesContext.setProcessingEvents(originalProcessingEvents);
                // getFacets() ensures that the facet map is created
                // too, and the entry correctly set
                getFacets().put("refinePanel", facet);
            } finally {
                facesContext.setProcessingEvents(originalProcessingEvents);
                stateCtx.setTrackViewModifications(originalTrackViewModifications);
                BaseCachedBuilder.setBindingExpressionReWriter(oldReWriter);
            }

            ELContext elContext = facesContext.getELContext();
            ExpressionFactory expressionFactory = facesContext.getApplication().getExpressionFactory();            
            // For example, if the scoped variable name is "psb", the expression is "#{not
            // psb.currentSearchAdvanced}", so the keywords field is available only while the
            // search is not advanced.
            setValueExpression("keywordsFieldAvailable",
                               expressionFactory.createValueExpression(elContext,
                                                                       "#{not " + getScopedVariableName()
                                                                           + ".currentSearchAdvanced}", Boolean.class));

            UIComponent component = findComponent("keywordsTooltipBlock");
            // The instanceof test also rejects null, so a missing tooltip block is skipped.
            if(component instanceof UIComponent){    
                Object width = expressionFactory.createValueExpression(
                        elContext, "#{WmPortalLibrary.resourceBundle['component.people-searchbar.keyword.tooltip.width']}",
                        Object.class).getValue(elContext);
                // A valid length such as "300px" becomes "width:300px;" and replaces the block's
                // whole style attribute; any other value leaves the style untouched.
                if (width instanceof String && CSSUtils.isValidLength((String) width)) {
                    width = String.format("width:%s;", width);
                    component.getAttributes().put("style", width);
                }
            }

            // Component names count from 0 while the bundle keys count from 1, so Line0Text
            // receives the line1 text.
            component = findComponent("keywordsTooltipLine0Text");
            if(component instanceof UIComponent) {    
                component.setValueExpression("value", expressionFactory.createValueExpression(
                        elContext, "#{WmPortalLibrary.resourceBundle['component.people-searchbar.keyword.tooltip.line1']}",
                        String.class));
            }

            component = findComponent("keywordsTooltipLine1Text");
            if(component instanceof UIComponent) {
                component.setValueExpression("value", expressionFactory.createValueExpression(
                        elContext, "#{WmPortalLibrary.resourceBundle['component.people-searchbar.keyword.tooltip.line2']}",
                        String.class));
            }
            
            component = findComponent("keywordsTooltipLine2Text");
            if(component instanceof UIComponent) {
                component.setValueExpression("value", expressionFactory.createValueExpression(
                        elContext, "#{WmPortalLibrary.resourceBundle['component.people-searchbar.keyword.tooltip.line3']}",
                        String.class));
            }

            // The fourth tooltip line is hidden, not removed, so it stays in the tree.
            component = findComponent("keywordsTooltipLine3");
            if (component != null) {
                component.setRendered(false);
            }
            
            // Runs only on the loading path, after every change to this control's tree has been
            // made.
            ComponentUtils.clearShadowComponentMap(facesContext, this);
        }
    }

    

    /* (non-Javadoc)
     * @see com.talrero.caf.faces.component.AbstractCompositeViewControl#getPageNamesToReplaceInBindingExpressions()
     */
    @Override
    protected Set<String> getPageNamesToReplaceInBindingExpressions() {
        // A new set is built on each call, holding the two bean names whose references are
        // rewritten to this control.
        Set<String> replacePageBeanNames = new HashSet<String>();

        replacePageBeanNames.add("activePageBean");
        replacePageBeanNames.add("PeopleSearchBarBean");

        return replacePageBeanNames;
    }
    
    
}
