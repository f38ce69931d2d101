package com.talrero.caf.faces.data;

/**
 * A content provider that keeps changes until they are applied or cancelled.
 */
public interface ITransactionalContentProvider {
    void applyChanges() throws ContentProviderException;

    /**
     * Drops the kept changes. A failure comes as the unchecked ContentProviderException.
     */
    void cancelChanges() throws ContentProviderException;
}
