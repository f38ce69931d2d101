package com.talrero.caf.faces.search.query;

import java.io.Serializable;
import java.util.Map;

/**
 * A search a search bar runs: its keywords, the fields that refine it, the most results, and how often it was run.
 */
public interface ISearchQuery extends Serializable {
    Map<String, Object> getRefineFields();

    /**
     * The keywords the search looks for.
     */
    String getKeywordsField();

    /**
     * The most results to ask for. BaseSearchQuery starts at 200.
     */
    Integer getMaxResults();

    /**
     * @return how often the query was run; 0 before it is
     */
    Integer getInvocationID();

    /**
     * @return whether one of the refinements matching is enough (else all must)
     */
    Boolean getUseOrCondition();
}
