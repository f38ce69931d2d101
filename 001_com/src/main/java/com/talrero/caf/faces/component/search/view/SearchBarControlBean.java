package com.talrero.caf.faces.component.search.view;

import com.talrero.caf.faces.bean.BaseCompositeViewControlPageBean;
import com.talrero.caf.faces.component.search.SearchBar;
import com.talrero.caf.faces.search.options.ISearchOptionsManager;
import com.talrero.caf.faces.search.options.InMemorySearchOptionsManager;
import com.talrero.caf.faces.search.query.BaseSearchQuery;
import com.talrero.caf.faces.search.query.DefaultSearchQueryFactory;
import com.talrero.caf.faces.search.query.ISearchQuery;
import com.talrero.caf.faces.search.query.ISearchQueryFactory;
import com.talrero.caf.faces.search.saved.ISavedSearchProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.Map;

import javax.el.MethodExpression;
import javax.faces.FacesException;

/**
 * The page bean of a search bar: the active search query (made by the search query factory, its keywords and refine
 * fields set by the bar's fields), run by {@link #go()}; the tab the bar is on (<code>simpleSearch</code> or
 * <code>advancedSearch</code>), and whether the simple search shows its refine panel. The search options
 * <code>initialSearchTab</code> (<code>simpleSearch</code>, <code>advancedSearch</code>, either followed by
 * <code>/refined</code>), <code>maxResults</code> and <code>runSearchOnDisplay</code> set up a new query and tab.
 * <p>
 * Each <code>...Available</code> flag and <code>useAsyncGoButton</code> (the Go button runs the search without
 * reloading the page) is the value set on the bean, else the search bar's attribute of that name.
 */
public class SearchBarControlBean extends BaseCompositeViewControlPageBean {
    private static final long serialVersionUID = 1L;

    private static final String SIMPLE_SEARCH = "simpleSearch";
    private static final String ADVANCED_SEARCH = "advancedSearch";
    private static final String REFINED = "/refined";

    /**
     * Defaults, used until the setters replace them.
     */
    protected ISearchQueryFactory fSearchQueryFactory = new DefaultSearchQueryFactory();
    protected ISearchOptionsManager fSearchOptionsManager = new InMemorySearchOptionsManager();
    protected ISavedSearchProvider fSavedSearchProvider;
    protected ISearchQuery fActiveSearchQuery;
    protected String fSearchTab;
    protected Boolean fSimpleSearchRefining;

    protected Boolean fSimpleSearchAvailable;
    protected Boolean fAdvancedSearchAvailable;
    protected Boolean fRefineSearchButtonAvailable;
    protected Boolean fClearFormButtonAvailable;
    protected Boolean fMaxResultsFieldAvailable;
    protected Boolean fUseOrConditionAvailable;
    protected Boolean fUserSearchOptionsAvailable;
    protected Boolean fSaveSearchAvailable;
    protected Boolean fUseAsyncGoButton;
    protected Boolean fAsyncGoRefresh;

    public void setSearchQueryFactory(ISearchQueryFactory factory) {
        fSearchQueryFactory = factory;
    }

    public void setSearchOptionsManager(ISearchOptionsManager manager) {
        fSearchOptionsManager = manager;
    }

    public void setSavedSearchProvider(ISavedSearchProvider provider) {
        fSavedSearchProvider = provider;
    }

    public ISearchOptionsManager getSearchOptionsManager() {
        return fSearchOptionsManager;
    }

    /**
     * @return the query the bar's fields edit and its result lists run; a new one of the factory, set up by the
     *         search options, when there is none yet
     */
    public ISearchQuery getActiveSearchQuery() {
        if (fActiveSearchQuery == null) {
            ISearchQuery query = fSearchQueryFactory.createSearchQuery();
            Map<String, Object> options = fSearchOptionsManager.getSearchOptions();
            // The option's text is parsed as an integer; text that is not a number throws
            // NumberFormatException. Applied only to a BaseSearchQuery.
            if (query instanceof BaseSearchQuery && options.get("maxResults") != null) {
                ((BaseSearchQuery) query).setMaxResults(Integer.valueOf(options.get("maxResults").toString()));
            }
            // Only the Boolean TRUE counts, not the text "true".
            if (query instanceof BaseSearchQuery && Boolean.TRUE.equals(options.get("runSearchOnDisplay"))) {
                ((BaseSearchQuery) query).setInvocationID(1);
            }
            // Options are read only when a query is made. A later change reaches only the next
            // query, e.g. the one made after clearSearchForm.
            fActiveSearchQuery = query;
        }
        return fActiveSearchQuery;
    }

    /**
     * Runs the active query: the result lists that read it search again. With a
     * <code>buildQueryStringActionExpression</code>, the query it builds from the keywords and refine fields is run,
     * and none when it builds none.
     *
     * @return null, to stay on the page
     */
    public String go() {
        ISearchQuery query = getActiveSearchQuery();
        // Only a bean of a SearchBar has a build expression; otherwise the active query runs as it
        // is.
        MethodExpression build = (fCompositeNamingContainer instanceof SearchBar)
                ? ((SearchBar) fCompositeNamingContainer).getBuildQueryStringActionExpression() : null;
        if (build != null) {
            // Takes the keywords and refine fields of the current query. A result that is not an
            // ISearchQuery throws ClassCastException.
            query = (ISearchQuery) build.invoke(getFacesContext().getELContext(),
                    new Object[] { query.getKeywordsField(), query.getRefineFields() });
            // Null: nothing runs, and the active query stays as it was.
            if (query == null) {
                return null;
            }
            fActiveSearchQuery = query;
        }
        // Raising the invocation id is what makes the result lists search again; e.g. 1 becomes 2.
        // A query that is not a BaseSearchQuery is not counted up.
        if (query instanceof BaseSearchQuery) {
            ((BaseSearchQuery) query).setInvocationID(query.getInvocationID() + 1);
        }
        return null;
    }

    /**
     * Starts over with a new query; calls the <code>clearFormActionExpression</code> when there is one.
     *
     * @return the outcome of the clear form action, else null
     */
    public String clearSearchForm() {
        // Cleared before the action, so the action and the next read both see a new query set up
        // by the options.
        fActiveSearchQuery = null;
        MethodExpression clear = (fCompositeNamingContainer instanceof SearchBar)
                ? ((SearchBar) fCompositeNamingContainer).getClearFormActionExpression() : null;
        return (clear != null) ? (String) clear.invoke(getFacesContext().getELContext(), new Object[0]) : null;
    }

    /**
     * @return the tab the bar is on, <code>simpleSearch</code> or <code>advancedSearch</code>
     */
    public String getSearchTab() {
        if (fSearchTab == null) {
            String tab = getInitialSearchTab();
            // Anything not starting with advancedSearch, an unknown value too, is the simple tab;
            // e.g. "advancedSearch/refined" gives advancedSearch.
            fSearchTab = tab.startsWith(ADVANCED_SEARCH) ? ADVANCED_SEARCH : SIMPLE_SEARCH;
        }
        return fSearchTab;
    }

    public void setSearchTab(String tab) {
        fSearchTab = tab;
    }

    public boolean isSearchBarOnSimpleTab() {
        return SIMPLE_SEARCH.equals(getSearchTab());
    }

    public boolean isSearchBarOnAdvancedTab() {
        return ADVANCED_SEARCH.equals(getSearchTab());
    }

    /**
     * @return whether the simple search shows the refine panel
     */
    public boolean isSimpleSearchRefining() {
        if (fSimpleSearchRefining == null) {
            // e.g. "simpleSearch/refined" gives true. So does "advancedSearch/refined", though
            // that one opens the advanced tab.
            fSimpleSearchRefining = getInitialSearchTab().endsWith(REFINED);
        }
        return fSimpleSearchRefining;
    }

    public void setSimpleSearchRefining(boolean refining) {
        fSimpleSearchRefining = refining;
    }

    /**
     * @return whether the bar shows the keywords field (the search bar's attribute <code>keywordsFieldAvailable</code>,
     *         true by default)
     */
    public boolean isKeywordsFieldAvailable() {
        // No local value: the search bar's attribute decides, else true.
        return (Boolean) getPropertyOrBindingValue("keywordsFieldAvailable", Boolean.class, null, Boolean.TRUE);
    }

    /**
     * @return the state of the active query (with the tab and whether it is refined) as text, which saved searches
     *         keep
     */
    protected String getActiveQueryStateString() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Written as query, tab, refined flag; a reader reads them back in this order. A query
        // that is not serializable fails here and is thrown as a FacesException.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(getActiveSearchQuery());
            out.writeObject(getSearchTab());
            out.writeBoolean(isSimpleSearchRefining());
        } catch (IOException e) {
            throw new FacesException(e);
        }
        // Base64, so the binary state can be kept as text.
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public boolean isSimpleSearchAvailable() {
        return flag("simpleSearchAvailable", fSimpleSearchAvailable, true);
    }

    public void setSimpleSearchAvailable(boolean b) {
        fSimpleSearchAvailable = b;
    }

    public boolean isAdvancedSearchAvailable() {
        return flag("advancedSearchAvailable", fAdvancedSearchAvailable, true);
    }

    public void setAdvancedSearchAvailable(boolean b) {
        fAdvancedSearchAvailable = b;
    }

    public boolean isRefineSearchButtonAvailable() {
        return flag("refineSearchButtonAvailable", fRefineSearchButtonAvailable, true);
    }

    public void setRefineSearchButtonAvailable(boolean b) {
        fRefineSearchButtonAvailable = b;
    }

    public boolean isClearFormButtonAvailable() {
        return flag("clearFormButtonAvailable", fClearFormButtonAvailable, true);
    }

    public void setClearFormButtonAvailable(boolean b) {
        fClearFormButtonAvailable = b;
    }

    public boolean isMaxResultsFieldAvailable() {
        return flag("maxResultsFieldAvailable", fMaxResultsFieldAvailable, false);
    }

    public void setMaxResultsFieldAvailable(boolean b) {
        fMaxResultsFieldAvailable = b;
    }

    public boolean isUseOrConditionAvailable() {
        return flag("useOrConditionAvailable", fUseOrConditionAvailable, false);
    }

    public void setUseOrConditionAvailable(boolean b) {
        fUseOrConditionAvailable = b;
    }

    public void setUserSearchOptionsAvailable(boolean b) {
        fUserSearchOptionsAvailable = b;
    }

    public void setSaveSearchAvailable(boolean b) {
        fSaveSearchAvailable = b;
    }

    public boolean isUseAsyncGoButton() {
        return flag("useAsyncGoButton", fUseAsyncGoButton, false);
    }

    public void setUseAsyncGoButton(boolean b) {
        fUseAsyncGoButton = b;
    }

    public void setAsyncGoRefresh(boolean b) {
        fAsyncGoRefresh = b;
    }

    private boolean flag(String name, Boolean localValue, boolean defaultValue) {
        // A value set on the bean wins, then the search bar's attribute, then the default.
        return (Boolean) getPropertyOrBindingValue(name, Boolean.class, localValue, defaultValue);
    }

    private String getInitialSearchTab() {
        Object tab = fSearchOptionsManager.getSearchOptions().get("initialSearchTab");
        // With no option, the bar opens on the simple tab, not refined.
        return (tab != null) ? tab.toString() : SIMPLE_SEARCH;
    }
}
