package com.talrero.caf.faces.search.query;

import java.io.Serializable;

/**
 * Makes the queries of a search bar.
 */
public interface ISearchQueryFactory extends Serializable {
    /**
     * Returns a query with whatever defaults the factory gives it.
     */
    ISearchQuery createSearchQuery();
}
