package com.talrero.caf.faces.example;

import com.talrero.caf.faces.search.query.DefaultSearchQueryFactory;
import com.talrero.caf.faces.search.saved.DboSavedSearchProvider;
import com.talrero.caf.faces.search.saved.ISavedSearch;
import com.talrero.caf.faces.search.saved.ISavedSearchProvider;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;

/**
 * The bean of the example's saved searches page. DboSavedSearchProvider is made with the name of the application's
 * folder of saved searches (here "Example", under the folder aliased folder.search.saved), so it cannot be a managed
 * bean itself: this bean makes one, which a page (or a search bar's savedSearchProvider) binds as
 * #{savedSearches.provider}. The page's form edits a search, which its actions save, update or delete for the
 * signed-in user.
 */
@ManagedBean(name = "savedSearches")
@RequestScoped
public class SavedSearchPage {
    /**
     * Every request gets a new provider and a blank search, which the form then fills.
     */
    private final ISavedSearchProvider provider = new DboSavedSearchProvider(new DefaultSearchQueryFactory(),
            "Example");
    private final ISavedSearch search = provider.createSavedSearch();

    public ISavedSearchProvider getProvider() {
        return provider;
    }

    /**
     * @return the search the form edits
     */
    public ISavedSearch getSearch() {
        return search;
    }

    public void save() {
        provider.saveSearch(search);
    }

    public void update() {
        // Update and delete find the saved search by its display name, so the name in the form
        // decides which one is changed.
        provider.updateSavedSearch(search.getDisplayName(), search);
    }

    public void delete() {
        provider.deleteSavedSearch(search.getDisplayName());
    }
}
