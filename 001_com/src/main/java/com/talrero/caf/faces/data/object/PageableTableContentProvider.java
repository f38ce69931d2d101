package com.talrero.caf.faces.data.object;

import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.IContentProvider;
import com.talrero.caf.faces.data.IRefreshableContentProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.el.ValueExpression;
import javax.faces.model.DataModel;

/**
 * Base of the table providers whose rows a subclass loads in {@link #refreshPage()} (with {@link #setArray} and
 * {@link #setRowCount}); they are loaded when first asked for, or again on {@link #refresh()} or when the provider
 * needs a refresh. A data table takes the provider as its value and shows it a page at a time. The provider's
 * content property is its row variable, the current row; the current row's own properties, when it is a content
 * provider, are read through the provider too. Rows are selected by their row ids: the value of the row id expression
 * for the row (else its index).
 */
public abstract class PageableTableContentProvider extends DataModel<Object>
        implements IContentProvider, IRefreshableContentProvider, Serializable {
    private static final long serialVersionUID = 1L;

    private String rowVariable;
    private Object[] rows;
    private int rowCount;
    /**
     * -1 means there is no current row.
     */
    private int rowIndex = -1;
    private ValueExpression rowIdExpression;
    private List<String> rowSelectedIds = new ArrayList<String>();

    public PageableTableContentProvider() {
    }

    public void setRowVariable(String name) {
        rowVariable = name;
    }

    public void setRowIdExpression(ValueExpression ve) {
        rowIdExpression = ve;
    }

    /**
     * @return the id of the row at the index
     */
    protected String calculateRowId(int index, Object row) {
        // Without an expression the id is the index as text, for example "2" for the third row, so
        // a selection follows the position and not the row.
        return (rowIdExpression != null) ? ListTableContentProvider.rowId(rowIdExpression, rowVariable, row)
                : String.valueOf(index);
    }

    /**
     * @return the ids of the selected rows (a list the caller may change); they stay when the rows are loaded again
     */
    public Collection<String> getRowSelectedIds() {
        return rowSelectedIds;
    }

    public void setRowSelectedIds(Collection<String> ids) {
        // The ids are copied, so later changes to the given collection do not reach the selection.
        // Null clears it.
        rowSelectedIds = (ids != null) ? new ArrayList<String>(ids) : new ArrayList<String>();
    }

    /**
     * @return whether the current row is selected (a table's row check box reads and sets it)
     */
    public boolean isRowSelected() {
        // The row is checked first, so no id is worked out when there is no current row.
        return isRowAvailable() && rowSelectedIds.contains(calculateRowId(rowIndex, getCurrentRow()));
    }

    public void setRowSelected(boolean selected) {
        String id = calculateRowId(rowIndex, getCurrentRow());
        // Removing first keeps each id in the list at most once, even when a row is selected
        // twice.
        rowSelectedIds.remove(id);
        if (selected) {
            rowSelectedIds.add(id);
        }
    }

    /**
     * Loads the rows: calls {@link #setArray} and {@link #setRowCount}.
     */
    protected abstract void refreshPage();

    public void refresh() throws ContentProviderException {
        refreshPage();
        // The flag is cleared only after the page has loaded. If the load throws, it stays set and
        // the next getRowCount tries again.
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
        // Rows are loaded on first use (rows still null) or when a refresh is due, so asking for
        // the count is what loads the page.
        if (rows == null || getNeedRefresh()) {
            refresh();
        }
        return rowCount;
    }

    @Override
    public boolean isRowAvailable() {
        // getRowCount must come before rows.length because it loads the rows when they are still
        // null. The count and the array are set apart, so both bounds are checked.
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
        // setArray runs first so that rows.length reads the new array. Null data gives a count of
        // 0 but leaves rows null, so the next getRowCount loads them through refreshPage.
        setRowCount((data != null) ? rows.length : 0);
    }

    public Object[] getPropertyKeys() {
        // The row variable is the only property key.
        return new Object[] { rowVariable };
    }

    public Class<?> getType(Object propertyName) {
        return Object.class;
    }

    public Object getValue(Object propertyName) {
        Object row = getCurrentRow();
        // The row variable's name gives the whole row. Other names go to the row when it is a
        // content provider, else they give null.
        if (hasProperty(propertyName)) {
            return row;
        }
        return (row instanceof IContentProvider) ? ((IContentProvider) row).getValue(propertyName) : null;
    }

    public boolean hasProperty(Object propertyName) {
        return propertyName != null && propertyName.equals(rowVariable);
    }
}
