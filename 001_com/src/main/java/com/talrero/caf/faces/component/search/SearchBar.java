package com.talrero.caf.faces.component.search;

import com.talrero.caf.faces.component.AbstractCompositeViewControl;
import com.talrero.caf.faces.component.search.view.SearchBarControlBean;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.el.MethodExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * A search bar: keywords (and, for subclasses, the fields of a refine panel, the facet <code>refinePanel</code>)
 * made into the active search query of its page bean, a {@link SearchBarControlBean}, which result lists read. Its
 * view binds to <code>activePageBean</code> (or the page bean's name).
 * <p>
 * The method expressions the search bar is given: <code>buildQueryStringActionExpression</code>
 * (<code>ISearchQuery m(String keywords, Map refineFields)</code>, called when a search is run: the query it returns
 * is run, none if it returns null), <code>clearFormActionExpression</code> (called when the form is cleared), and
 * those of saved searches and search options, kept for them. They are kept in the component's state under their names.
 */
public class SearchBar extends AbstractCompositeViewControl {
    private static final long serialVersionUID = 1L;

    /** the search bar's own view */
    protected static final String SEARCH_BAR_VIEW = "com/talrero/caf/faces/component/search/view/searchBar.view";

    public SearchBar() {
        // "SearchBarControlBean" is the name the view gives its page bean.
        super(SEARCH_BAR_VIEW, "SearchBarControlBean");
    }

    @Override
    protected Serializable createPageBean() {
        return new SearchBarControlBean();
    }

    public SearchBarControlBean getControlBean() {
        return (SearchBarControlBean) getInternalPageBean();
    }

    /**
     * Loads the search bar's own view when it is not yet loaded.
     */
    public void ensureEmbeddedViewIsLoaded() {
        // super. is needed: this class's ensureViewLoaded calls back here, so an unqualified call
        // would recurse without end.
        super.ensureViewLoaded();
    }

    @Override
    protected void ensureViewLoaded() {
        ensureEmbeddedViewIsLoaded();
    }

    @Override
    protected Set<String> getPageNamesToReplaceInBindingExpressions() {
        // A new set on each call. Both names are rewritten to the control's scoped variable.
        return new HashSet<String>(Arrays.asList("activePageBean", getInternalPageBeanName()));
    }

    @Override
    public boolean getRendersChildren() {
        // Makes JSF call encodeChildren rather than encode each child itself, so the refine panel
        // can follow the view.
        return true;
    }

    /**
     * Renders the view, then the refine panel.
     */
    @Override
    public void encodeChildren(FacesContext ctx) throws IOException {
        for (UIComponent child : getChildren()) {
            child.encodeAll(ctx);
        }
        // Facets are not among the children, so the refine panel is rendered here, after the view.
        UIComponent refinePanel = getFacet("refinePanel");
        if (refinePanel != null) {
            refinePanel.encodeAll(ctx);
        }
    }

    public void setBuildQueryStringActionExpression(MethodExpression me) {
        // Kept by the state helper, so it is saved with the component and restored on postback, as
        // are the other expressions.
        getStateHelper().put("buildQueryStringActionExpression", me);
    }

    public MethodExpression getBuildQueryStringActionExpression() {
        return (MethodExpression) getStateHelper().get("buildQueryStringActionExpression");
    }

    public void setSaveQueryActionExpression(MethodExpression me) {
        getStateHelper().put("saveQueryActionExpression", me);
    }

    public MethodExpression getSaveQueryActionExpression() {
        return (MethodExpression) getStateHelper().get("saveQueryActionExpression");
    }

    public void setClearFormActionExpression(MethodExpression me) {
        getStateHelper().put("clearFormActionExpression", me);
    }

    public MethodExpression getClearFormActionExpression() {
        return (MethodExpression) getStateHelper().get("clearFormActionExpression");
    }

    public void setChangeActiveSavedSearchActionExpression(MethodExpression me) {
        getStateHelper().put("changeActiveSavedSearchActionExpression", me);
    }

    public MethodExpression getChangeActiveSavedSearchActionExpression() {
        return (MethodExpression) getStateHelper().get("changeActiveSavedSearchActionExpression");
    }

    public void setDeleteSavedActionExpression(MethodExpression me) {
        getStateHelper().put("deleteSavedActionExpression", me);
    }

    public MethodExpression getDeleteSavedActionExpression() {
        return (MethodExpression) getStateHelper().get("deleteSavedActionExpression");
    }

    public void setUpdateSavedQueryActionExpression(MethodExpression me) {
        getStateHelper().put("updateSavedQueryActionExpression", me);
    }

    public MethodExpression getUpdateSavedQueryActionExpression() {
        return (MethodExpression) getStateHelper().get("updateSavedQueryActionExpression");
    }

    public void setPersistSearchOptionsActionExpression(MethodExpression me) {
        getStateHelper().put("persistSearchOptionsActionExpression", me);
    }

    public MethodExpression getPersistSearchOptionsActionExpression() {
        return (MethodExpression) getStateHelper().get("persistSearchOptionsActionExpression");
    }

    public void setCancelSearchOptionsActionExpression(MethodExpression me) {
        getStateHelper().put("cancelSearchOptionsActionExpression", me);
    }

    public MethodExpression getCancelSearchOptionsActionExpression() {
        return (MethodExpression) getStateHelper().get("cancelSearchOptionsActionExpression");
    }
}
