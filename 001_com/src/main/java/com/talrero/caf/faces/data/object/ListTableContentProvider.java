package com.talrero.caf.faces.data.object;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.IContentProvider;
import com.talrero.caf.faces.data.IRefreshableContentProvider;
import com.talrero.caf.faces.data.ISortInfo;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.el.PropertyNotFoundException;
import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

/**
 * The rows of a table, held in a list. A table walks them by index or by row id; the current row is published in the
 * request under the row variable, and its properties (a content provider's own, else its bean properties) are the
 * provider's properties. A row's id is the value of the row id expression for the row (else its index). New rows are
 * made of the row type; the list is sorted by the properties the sort info names.
 */
public class ListTableContentProvider implements IContentProvider, IRefreshableContentProvider, Serializable {
    private static final long serialVersionUID = 1L;

    /** the sort info of an unsorted table */
    private static final ISortInfo NO_SORT = new ISortInfo() {
        private static final long serialVersionUID = 1L;

        public int size() {
            return 0;
        }

        public String getKey(int index) {
            throw new IndexOutOfBoundsException(String.valueOf(index));
        }

        public boolean isAscending(int index) {
            throw new IndexOutOfBoundsException(String.valueOf(index));
        }
    };

    @SuppressWarnings("rawtypes")
    protected List fList = new ArrayList<Object>();
    protected String fRowVariable;
    protected ValueExpression fRowIdExpression;
    protected Class<?> fRowType;
    /**
     * -1, or any value outside 0 to size minus 1, means there is no current row.
     */
    protected int fRowIndex = -1;
    protected ISortInfo fSort = NO_SORT;
    protected boolean fNeedRefresh;
    protected boolean fAutoRefresh;

    public ListTableContentProvider() {
    }

    public void setRowVariable(String name) {
        fRowVariable = name;
    }

    public void setRowIdExpression(ValueExpression ve) {
        fRowIdExpression = ve;
    }

    public void setRowType(Class<?> type) {
        fRowType = type;
    }

    /**
     * @param list the rows (kept, not copied); null for none
     */
    @SuppressWarnings("rawtypes")
    public void setList(List list) {
        // The list is kept, not copied, so sorting and createRow or deleteRow change the caller's
        // list.
        fList = (list != null) ? list : new ArrayList<Object>();
        // Clears the current row and removes the row variable from the request.
        setRowIndex(-1);
    }

    @SuppressWarnings("rawtypes")
    public List getList() {
        return fList;
    }

    public Object getCurrentRow() {
        return isRowAvailable() ? fList.get(fRowIndex) : null;
    }

    public boolean isRowAvailable() {
        return fRowIndex >= 0 && fRowIndex < fList.size();
    }

    public int getRowCount() {
        return fList.size();
    }

    public int getRowIndex() {
        return fRowIndex;
    }

    /**
     * Makes the row at the index current (none when it is out of range).
     */
    public void setRowIndex(int index) {
        fRowIndex = index;
        FacesContext ctx = FacesContext.getCurrentInstance();
        // Without a FacesContext, as outside a request, only the index changes. An out-of-range
        // index removes the variable, so EL cannot see a stale row.
        if (fRowVariable != null && ctx != null) {
            Map<String, Object> requestMap = ctx.getExternalContext().getRequestMap();
            if (isRowAvailable()) {
                requestMap.put(fRowVariable, getCurrentRow());
            } else {
                requestMap.remove(fRowVariable);
            }
        }
    }

    /**
     * @return the id of the current row, or null when there is none
     */
    public String getRowId() {
        return isRowAvailable() ? calculateRowId(fRowIndex, getCurrentRow()) : null;
    }

    /**
     * Makes the row of the id current (none when no row has it).
     */
    public void setRowId(String id) {
        int index = -1;
        // A linear scan where the first match wins, so duplicate ids resolve to the earliest row.
        // A null id selects no row.
        for (int i = 0; id != null && index < 0 && i < fList.size(); i++) {
            index = id.equals(calculateRowId(i, fList.get(i))) ? i : -1;
        }
        setRowIndex(index);
    }

    public void setRowById(String id) {
        setRowId(id);
    }

    /**
     * Adds a new row at the end of the list and makes it current.
     */
    @SuppressWarnings("unchecked")
    public void createRow() {
        // If newRow throws, the list and the current row are unchanged.
        fList.add(newRow());
        setRowIndex(fList.size() - 1);
    }

    /**
     * Removes the current row; the row after it becomes current.
     */
    public void deleteRow() {
        if (isRowAvailable()) {
            fList.remove(fRowIndex);
            // The same index now holds the next row. Deleting the last row leaves no current row;
            // for example, with 3 rows, deleting index 2 leaves index 2 with a size of 2.
            setRowIndex(fRowIndex);
        }
    }

    /**
     * @return a new instance of the row type
     */
    protected Object newRow() {
        try {
            // Needs an accessible no-argument constructor. Any failure, including a null row type,
            // is wrapped in ContentProviderException.
            return fRowType.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new ContentProviderException(e);
        }
    }

    /**
     * @return the value of the row id expression for the row, or the index when there is no expression
     */
    protected String calculateRowId(int index, Object row) {
        // Without an expression the id is the index, for example "3", so ids change after a sort
        // or a delete.
        return (fRowIdExpression != null) ? rowId(fRowIdExpression, fRowVariable, row) : String.valueOf(index);
    }

    /**
     * @return the value of the row id expression, the row published under the row variable
     */
    static String rowId(ValueExpression rowIdExpression, String rowVariable, Object row) {
        // Needs a current FacesContext.
        FacesContext ctx = FacesContext.getCurrentInstance();
        Map<String, Object> requestMap = ctx.getExternalContext().getRequestMap();
        // The previous value is restored in finally, so computing the id of another row does not
        // change the row that EL sees. A previous value of null is treated as absent.
        Object current = requestMap.put(rowVariable, row);
        try {
            Object id = rowIdExpression.getValue(ctx.getELContext());
            return (id != null) ? id.toString() : null;
        } finally {
            if (current != null) {
                requestMap.put(rowVariable, current);
            } else {
                requestMap.remove(rowVariable);
            }
        }
    }

    /**
     * Sorts the list by the properties the sort info names, the first one first.
     */
    @SuppressWarnings("unchecked")
    protected void sort() {
        if (fSort.size() == 0) {
            return;
        }
        // List.sort is stable, so rows equal on every key keep their order. Descending keys negate
        // the comparison. The row index is kept, so after sorting the current row is whichever row
        // now sits at that index.
        fList.sort((a, b) -> {
            for (int i = 0; i < fSort.size(); i++) {
                int cmp = compare(property(a, fSort.getKey(i)), property(b, fSort.getKey(i)));
                if (cmp != 0) {
                    return fSort.isAscending(i) ? cmp : -cmp;
                }
            }
            return 0;
        });
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            // Nulls sort before any value in ascending order.
            return (a == null) ? ((b == null) ? 0 : -1) : 1;
        }
        // Values that are not Comparable are compared by their toString.
        return (a instanceof Comparable) ? ((Comparable) a).compareTo(b) : a.toString().compareTo(b.toString());
    }

    public ISortInfo getSort() {
        return fSort;
    }

    public void setSort(ISortInfo sort) {
        // Null means unsorted. The list is sorted again at once.
        fSort = (sort != null) ? sort : NO_SORT;
        sort();
    }

    /**
     * @return the names of the current row's properties (none when there is no current row)
     */
    public Object[] getPropertyKeys() {
        Object row = getCurrentRow();
        if (row instanceof IContentProvider) {
            return ((IContentProvider) row).getPropertyKeys();
        }
        if (row instanceof Map) {
            // For a Map row the keys are its property names.
            return ((Map<?, ?>) row).keySet().toArray();
        }
        List<String> keys = new ArrayList<String>();
        for (PropertyDescriptor pd : descriptors(row)) {
            keys.add(pd.getName());
        }
        return keys.toArray();
    }

    public Class<?> getType(Object propertyName) {
        // Bean descriptors are tried first. Map and provider rows fall back to the class of the
        // value, or Object when the value is null.
        for (PropertyDescriptor pd : descriptors(getCurrentRow())) {
            if (pd.getName().equals(propertyName)) {
                return pd.getPropertyType();
            }
        }
        Object value = getValue(propertyName);
        return (value != null) ? value.getClass() : Object.class;
    }

    /**
     * @return the value of the current row's property
     */
    public Object getValue(Object propertyName) {
        if (!hasProperty(propertyName)) {
            throw new PropertyNotFoundException(String.valueOf(propertyName));
        }
        return property(getCurrentRow(), String.valueOf(propertyName));
    }

    public boolean hasProperty(Object propertyName) {
        for (Object key : getPropertyKeys()) {
            // Compared with equals, so the name must match the key's type as well as its text.
            if (key.equals(propertyName)) {
                return true;
            }
        }
        return false;
    }

    private static Object property(Object row, String name) {
        if (row instanceof IContentProvider) {
            return ((IContentProvider) row).getValue(name);
        }
        try {
            // Any failure to read the property becomes PropertyNotFoundException.
            return ObjectUtil.getPropertyValue(row, name);
        } catch (Exception e) {
            throw new PropertyNotFoundException(name, e);
        }
    }

    private static PropertyDescriptor[] descriptors(Object row) {
        try {
            // Introspection stops at Object, so "class" is not a property. A null row has none,
            // and an introspection failure becomes ContentProviderException.
            return (row != null) ? Introspector.getBeanInfo(row.getClass(), Object.class).getPropertyDescriptors()
                    : new PropertyDescriptor[0];
        } catch (Exception e) {
            throw new ContentProviderException(e);
        }
    }

    /**
     * The rows are held, not loaded: refreshing sorts them again.
     */
    public void refresh() {
        // Sorting is the only reload there is. The need-refresh flag is cleared after it.
        sort();
        setNeedRefresh(false);
    }

    public boolean getNeedRefresh() {
        return fNeedRefresh;
    }

    public void setNeedRefresh(boolean b) {
        fNeedRefresh = b;
    }

    public boolean isAutoRefresh() {
        return fAutoRefresh;
    }

    public void setAutoRefresh(boolean b) {
        // Only stored; nothing here refreshes automatically.
        fAutoRefresh = b;
    }

    public boolean supportsAutoRefresh() {
        return true;
    }
}
