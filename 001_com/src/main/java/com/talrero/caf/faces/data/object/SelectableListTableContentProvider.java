package com.talrero.caf.faces.data.object;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list table whose rows can be selected, by their row ids.
 */
public class SelectableListTableContentProvider extends ListTableContentProvider {
    private static final long serialVersionUID = 1L;

    protected List<String> fRowSelectedIds = new ArrayList<String>();

    /**
     * @return the ids of the selected rows (a list the caller may change)
     */
    public Collection<String> getRowSelectedIds() {
        return fRowSelectedIds;
    }

    public void setRowSelectedIds(Collection<String> ids) {
        // The ids are copied, so later changes to the given collection do not reach the selection.
        // Null clears it.
        fRowSelectedIds = (ids != null) ? new ArrayList<String>(ids) : new ArrayList<String>();
    }

    /**
     * @return whether the current row is selected (a table's row check box reads and sets it)
     */
    public boolean isRowSelected() {
        return fRowSelectedIds.contains(getRowId());
    }

    public void setRowSelected(boolean selected) {
        String id = getRowId();
        // Removing first keeps each id in the list at most once.
        fRowSelectedIds.remove(id);
        if (selected) {
            fRowSelectedIds.add(id);
        }
    }

    /**
     * @return the selected rows, in the order of the list
     */
    public List<Object> getSelectedRows() {
        List<Object> rows = new ArrayList<Object>();
        for (int i = 0; i < fList.size(); i++) {
            // Each row of fList is checked by its position, so the result keeps fList's order.
            if (fRowSelectedIds.contains(calculateRowId(i, fList.get(i)))) {
                rows.add(fList.get(i));
            }
        }
        return rows;
    }
}
