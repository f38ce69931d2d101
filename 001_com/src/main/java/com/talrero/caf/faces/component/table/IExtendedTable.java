package com.talrero.caf.faces.component.table;

/**
 * A table that keeps what it read from its value for the request.
 */
public interface IExtendedTable {
    /**
     * Forgets what the table read from its value, so that it reads it again.
     */
    void resetRowCaches();
}
