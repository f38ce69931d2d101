/*
 * Holds a search query's values in plain fields that subclasses can reach. The getters return the
 * fields as they are, so the refinement map a caller gets is the live map, and changing it changes
 * the query.
 */
package com.talrero.caf.faces.search.query;

import java.util.HashMap;
import java.util.Map;

/**
 * A search query held in fields; it is not yet run (invocation 0), combines refinements with AND and asks for at
 * most 200 results unless told otherwise.
 */
public class BaseSearchQuery implements ISearchQuery {
    private static final long serialVersionUID = 1L;

    /**
     * No setter replaces this map, so refinements are added through the map that getRefineFields
     * returns.
     */
    protected Map<String, Object> fRefineFields = new HashMap<String, Object>();
    protected String fKeywordsField;
    /**
     * The field is boxed, so a setter may store null, and the getter then returns null.
     */
    protected Integer fMaxResults = 200;
    protected Integer fInvocationID = 0;
    protected Boolean fUseOrCondition = Boolean.FALSE;

    public Map<String, Object> getRefineFields() {
        return fRefineFields;
    }

    public String getKeywordsField() {
        return fKeywordsField;
    }

    public void setKeywordsField(String keywords) {
        fKeywordsField = keywords;
    }

    public Integer getMaxResults() {
        return fMaxResults;
    }

    public void setMaxResults(Integer maxResults) {
        fMaxResults = maxResults;
    }

    public Integer getInvocationID() {
        return fInvocationID;
    }

    public void setInvocationID(Integer invocationID) {
        fInvocationID = invocationID;
    }

    public Boolean getUseOrCondition() {
        return fUseOrCondition;
    }

    public void setUseOrCondition(Boolean useOrCondition) {
        fUseOrCondition = useOrCondition;
    }
}
