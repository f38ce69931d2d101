package com.talrero.caf.faces.component.table.html;

import com.talrero.caf.faces.component.table.IExtendedTable;
import com.talrero.caf.faces.data.object.ListTableContentProvider;

import javax.faces.component.html.HtmlDataTable;
import javax.faces.model.DataModel;

/**
 * A data table whose value may be a table content provider ({@link ListTableContentProvider}): the table walks the
 * provider's rows, so that the provider's current row is the table's.
 */
public class DataTable extends HtmlDataTable implements IExtendedTable {
    /** the data model of the table's value, until the table forgets it */
    private transient DataModel<?> fModel;

    /**
     * Clears the model here and in HtmlDataTable, so the next getDataModel builds it from the
     * value again.
     */
    public void resetRowCaches() {
        setDataModel(null);
    }

    @Override
    protected DataModel<?> getDataModel() {
        if (fModel == null) {
            Object value = getValue();
            // Any other value is wrapped by HtmlDataTable as usual. The model is transient, so it
            // is built again from the value after the view is restored.
            fModel = (value instanceof ListTableContentProvider)
                    ? new ContentProviderDataModel((ListTableContentProvider) value) : super.getDataModel();
        }
        return fModel;
    }

    @Override
    protected void setDataModel(@SuppressWarnings("rawtypes") DataModel dataModel) {
        fModel = dataModel;
        super.setDataModel(dataModel);
    }

    /**
     * The rows of a table content provider as a data model.
     */
    private static class ContentProviderDataModel extends DataModel<Object> {
        private ListTableContentProvider fProvider;

        ContentProviderDataModel(ListTableContentProvider provider) {
            fProvider = provider;
        }

        @Override
        public boolean isRowAvailable() {
            // Every call goes to the provider, so the row index and current row live in the
            // provider, not in this model.
            return fProvider.isRowAvailable();
        }

        @Override
        public int getRowCount() {
            return fProvider.getRowCount();
        }

        @Override
        public Object getRowData() {
            return fProvider.getCurrentRow();
        }

        @Override
        public int getRowIndex() {
            return fProvider.getRowIndex();
        }

        @Override
        public void setRowIndex(int rowIndex) {
            fProvider.setRowIndex(rowIndex);
        }

        @Override
        public Object getWrappedData() {
            return fProvider;
        }

        @Override
        public void setWrappedData(Object data) {
            // The data must be a ListTableContentProvider, or the cast fails.
            fProvider = (ListTableContentProvider) data;
        }
    }
}
