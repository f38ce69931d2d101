package com.talrero.caf.faces.search.saved;

import com.talrero.caf.faces.search.query.ISearchQueryFactory;
import com.talrero.portal.system.IURI;

/**
 * Keeps the searches users save: each user's own and the public ones. The methods without a principal act for the
 * current user.
 */
public interface ISavedSearchProvider {
    /**
     * @return a new search, not yet saved
     */
    ISavedSearch createSavedSearch();

    /**
     * Whether the current user has any saved searches to offer, the public ones included.
     */
    boolean hasSavedSearches();

    void deleteSavedSearch(String savedSearchID);

    /**
     * Acts for the given principal instead of the current user.
     */
    void deleteSavedSearch(String savedSearchID, IURI principalURI);

    /**
     * @return the search of that ID (in any case), or null
     */
    ISavedSearch getSavedSearch(String savedSearchID);

    ISavedSearch getSavedSearch(String savedSearchID, IURI principalURI);

    /**
     * @return the public searches and the user's own, in the order of their names
     */
    ISavedSearch[] getSavedSearches();

    ISavedSearch[] getSavedSearches(IURI principalURI);

    /**
     * Saves the search under its display name, replacing one of that name.
     */
    void saveSearch(ISavedSearch savedSearch);

    void saveSearch(ISavedSearch savedSearch, IURI principalURI);

    /**
     * Replaces the search of that ID, whereas saveSearch matches by display name.
     */
    void updateSavedSearch(String savedSearchID, ISavedSearch savedSearch);

    /**
     * @return whether the current user may save public searches
     */
    boolean getSupportsPublicSavedSearch();

    void setSearchQueryFactory(ISearchQueryFactory factory);
}
