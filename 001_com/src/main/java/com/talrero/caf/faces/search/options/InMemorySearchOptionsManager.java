package com.talrero.caf.faces.search.options;

import java.util.HashMap;
import java.util.Map;

/**
 * Search options held in memory, as long as the search bar that uses them.
 */
public class InMemorySearchOptionsManager implements ISearchOptionsManager {
    private static final long serialVersionUID = 1L;

    private final Map<String, Object> fOptions = new HashMap<String, Object>();

    public InMemorySearchOptionsManager() {
    }

    public void updateSearchOptions(Map<String, Object> options) {
        // Options not named keep their values. The map must not be null.
        fOptions.putAll(options);
    }

    public Map<String, Object> getSearchOptions() {
        // This is the live map, so the caller's changes alter the options.
        return fOptions;
    }
}
