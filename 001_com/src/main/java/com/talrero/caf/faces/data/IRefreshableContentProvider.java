package com.talrero.caf.faces.data;

/**
 * A content provider whose data can be loaded again.
 */
public interface IRefreshableContentProvider {
    /**
     * Loads the data again. A failure comes as the unchecked ContentProviderException.
     */
    void refresh() throws ContentProviderException;

    boolean getNeedRefresh();

    void setNeedRefresh(boolean b);

    boolean isAutoRefresh();

    void setAutoRefresh(boolean b) throws ContentProviderException;

    boolean supportsAutoRefresh();
}
