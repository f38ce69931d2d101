package com.talrero.caf.faces.data;

import java.io.Serializable;

/**
 * The sort keys of a table, each ascending or descending.
 */
public interface ISortInfo extends Serializable {
    int size();

    /**
     * Indexes run from 0 to size() minus 1. Key 0 sorts first, and later keys break ties.
     */
    String getKey(int index);

    boolean isAscending(int index);
}
