package com.talrero.caf.faces.search.saved;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders saved searches by their display names, ignoring case.
 */
public class SavedSearchComparator implements Comparator<ISavedSearch>, Serializable {
    private static final long serialVersionUID = 1L;

    public int compare(ISavedSearch a, ISavedSearch b) {
        // Both display names must be non-null, since CASE_INSENSITIVE_ORDER throws
        // NullPointerException on null.
        return String.CASE_INSENSITIVE_ORDER.compare(a.getDisplayName(), b.getDisplayName());
    }
}
