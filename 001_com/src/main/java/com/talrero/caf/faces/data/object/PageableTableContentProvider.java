package com.talrero.caf.faces.data.object;

import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.IContentProvider;
import com.talrero.caf.faces.data.IRefreshableContentProvider;

import java.io.Serializable;

import javax.faces.model.DataModel;

/**
 * Base of the table providers whose rows a subclass loads in {@link #refreshPage()} (with {@link #setArray} and
 * {@link #setRowCount}); they are loaded when first asked for, or again on {@link #refresh()} or when the provider
 * needs a refresh. A data table takes the provider as its value and shows it a page at a time. The provider's one
 * content property is its row variable, the current row.
 */
public abstract class PageableTableContentProvider extends DataModel<Object>
        implements IContentProvider, IRefreshableContentProvider, Serializable {
    private static final long serialVersionUID = 1L;

    private String rowVariable;
    private Object[] rows;
    private int rowCount;
    private int rowIndex = -1;

    public PageableTableContentProvider() {
    }

    public void setRowVariable(String name) {
        rowVariable = name;
    }

    /**
     * Loads the rows: calls {@link #setArray} and {@link #setRowCount}.
     */
    protected abstract void refreshPage();

    public void refresh() throws ContentProviderException {
        refreshPage();
        setNeedRefresh(false);
    }

    public boolean supportsAutoRefresh() {
        return true;
    }

    public void setArray(Object[] array) {
        rows = array;
    }

    public void setRowCount(int count) {
        rowCount = count;
    }

    @Override
    public int getRowCount() {
        if (rows == null || getNeedRefresh()) {
            refresh();
        }
        return rowCount;
    }

    @Override
    public boolean isRowAvailable() {
        return rowIndex >= 0 && rowIndex < getRowCount() && rowIndex < rows.length;
    }

    /**
     * @return the current row, or null when there is none
     */
    public Object getCurrentRow() {
        return isRowAvailable() ? rows[rowIndex] : null;
    }

    @Override
    public Object getRowData() {
        return getCurrentRow();
    }

    @Override
    public int getRowIndex() {
        return rowIndex;
    }

    @Override
    public void setRowIndex(int index) {
        rowIndex = index;
    }

    @Override
    public Object getWrappedData() {
        return rows;
    }

    @Override
    public void setWrappedData(Object data) {
        setArray((Object[]) data);
        setRowCount((data != null) ? rows.length : 0);
    }

    public Object[] getPropertyKeys() {
        return new Object[] { rowVariable };
    }

    public Class<?> getType(Object propertyName) {
        return Object.class;
    }

    public Object getValue(Object propertyName) {
        return hasProperty(propertyName) ? getCurrentRow() : null;
    }

    public boolean hasProperty(Object propertyName) {
        return propertyName != null && propertyName.equals(rowVariable);
    }
}
