package com.talrero.caf.faces.search.query;

/**
 * The page bean of a search bar, which gives new queries their default refinements.
 */
public interface ISearchBarPageBean {
    /**
     * Called on each new query before the factory returns it. It may fill in its refinements and
     * other values.
     */
    void loadSearchQueryDefaults(ISearchQuery query);
}
