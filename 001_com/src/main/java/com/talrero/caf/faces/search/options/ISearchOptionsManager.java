package com.talrero.caf.faces.search.options;

import java.io.Serializable;
import java.util.Map;

/**
 * Keeps the options of a search bar (such as <code>initialSearchTab</code>, <code>maxResults</code>,
 * <code>runSearchOnDisplay</code>).
 */
public interface ISearchOptionsManager extends Serializable {
    /**
     * Sets the options given, keeping the others.
     */
    void updateSearchOptions(Map<String, Object> options);

    /**
     * @return the options, by name
     */
    Map<String, Object> getSearchOptions();
}
