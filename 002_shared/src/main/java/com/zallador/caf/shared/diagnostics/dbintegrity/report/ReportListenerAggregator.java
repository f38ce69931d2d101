/*
 * Fans each report event out to every listener registered through addReportListener, in the order
 * they were added, passing the arguments through unchanged. With no listeners every call does
 * nothing; a listener added twice gets each event twice. If one listener throws, the loop stops
 * there, so the listeners after it miss that event.
 */
package com.zallador.caf.shared.diagnostics.dbintegrity.report;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;
import java.util.jar.Attributes;

/**
 * Delegates listener calls to the added listeners.
 */
public class ReportListenerAggregator implements ReportListener {
    
    /**
     * An ArrayList keeps insertion order, which sets the order in which listeners are called;
     * nothing here removes a listener or synchronizes access.
     */
    private Collection<ReportListener> reportListeners = new ArrayList<ReportListener>();
    
    /**
     * Callers must not pass null: it is stored as is, and each later dispatch would throw
     * NullPointerException on reaching it. Adding a listener from inside a callback would change
     * the list mid-iteration and make the ArrayList iterator throw
     * ConcurrentModificationException.
     */
    public void addReportListener(ReportListener reportListener) {
        this.reportListeners.add(reportListener);
    }
    
    @Override
    public void tableFound(String tableName, int rowCount, Attributes manifestAttributes, Properties updateCnf) {
        // Each listener finishes handling this event before the next one starts.
        for (ReportListener reportListener : this.reportListeners) {
            reportListener.tableFound(tableName, rowCount, manifestAttributes, updateCnf);
        }
    }

    @Override
    public void tableNotFound(String tableName, Attributes manifestAttributes, Properties updateCnf) {
        for (ReportListener reportListener : this.reportListeners) {
            reportListener.tableNotFound(tableName, manifestAttributes, updateCnf);
        }
    }

    @Override
    public void columnFound(String tableName, String columnName) {
        for (ReportListener reportListener : this.reportListeners) {
            reportListener.columnFound(tableName, columnName);
        }
    }

    @Override
    public void columnNotFound(String tableName, String columnName) {
        for (ReportListener reportListener : this.reportListeners) {
            reportListener.columnNotFound(tableName, columnName);
        }
    }

  /**
   * equalColumnDataTypes
   * 
   * @param tableName - table name
   * @param columnName - column name
   * @param type - expected column data type
   * 
   * @see com.zallador.caf.shared.diagnostics.dbintegrity.report.ReportListener
   */
  @Override
  public void equalColumnDataTypes(final String tableName, final String columnName, final Object type) {
    for (final ReportListener reportListener : this.reportListeners) {
      reportListener.equalColumnDataTypes(tableName, columnName, type);
    }
  }
  
  /**
   * differentColumnDataTypes
   * 
   * @param tableName - table name
   * @param columnName - column name
   * @param expectedType - expected column data type
   * @param actualType - actual column data type
   * 
   * @see com.zallador.caf.shared.diagnostics.dbintegrity.report.ReportListener
   */
  @Override
  public void differentColumnDataTypes(final String tableName, final String columnName, final Object expectedType, final Object actualType) {
    for (final ReportListener reportListener : this.reportListeners) {
      reportListener.differentColumnDataTypes(tableName, columnName, expectedType, actualType);
    }
  }
    
}
