/*
 * Builds a DOM report of a check run inside the given Document. A "database" root holds one
 * "table" element per table event. Each "column" element is hung under the table whose name
 * attribute matches, and each "type" element under the matching column of that table. So for any
 * table, its table event must arrive before its column events, and a column's event before its
 * type event. Lookups go through XmlHelpers by the name attribute.
 */
package com.zallador.caf.shared.diagnostics.dbintegrity.report;

import com.zallador.caf.shared.diagnostics.common.XmlHelpers;

import java.util.Properties;
import java.util.jar.Attributes;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML report listener.
 */
public class XmlReportListener implements ReportListener {
	
	/**
	 * Every element is created from this document and appended into it, so the whole report
	 * accumulates here.
	 */
	private Document document = null;
	
	public XmlReportListener(Document document) {
		this.document = document;
		// The document must have no root element yet: standard DOM rejects a second document
		// element with a DOMException.
		Element dbRoot = this.document.createElement("database");
		document.appendChild(dbRoot);
	}

	@Override
	public void tableFound(String tableName, int rowCount, Attributes manifestAttributes, Properties updateCnf) {
		Element table = createTableElement(tableName, Boolean.TRUE);
		// The count is written verbatim, so a negative count from the caller appears as
		// rowCount="-1".
		table.setAttribute("rowCount", String.valueOf(rowCount));
		addTable(table);
	}

	@Override
	public void tableNotFound(String tableName, Attributes manifestAttributes, Properties updateCnf) {
		// A missing table gets no rowCount attribute. The manifest attributes and update config
		// are not recorded in either table event.
		Element table = createTableElement(tableName, Boolean.FALSE);
		addTable(table);
	}
	
	private Element createTableElement(String tableName, Boolean found) {
		Element table = this.document.createElement("table");
		table.setAttribute("name", tableName);
		table.setAttribute("found", found.toString());
		return table;
	}
	
	private void addTable(Node table) {
		Node docRoot = XmlHelpers.findDocRoot(this.document);
		docRoot.appendChild(table);
	}

	@Override
	public void columnFound(String tableName, String columnName) {
		Element column = createColumnElement(columnName, Boolean.TRUE);
		// Relies on tableFound or tableNotFound having already added a table element with this
		// name.
		addColumn(tableName, column);
	}

	@Override
	public void columnNotFound(String tableName, String columnName) {
		Element column = createColumnElement(columnName, Boolean.FALSE);
		addColumn(tableName, column);
	}
	
	private Element createColumnElement(String columnName, Boolean found) {
		Element column = this.document.createElement("column");
		column.setAttribute("name", columnName);
		column.setAttribute("found", found.toString());
		return column;
	}
	
	private void addColumn(String tableName, Node column) {
		Node table = findTableNode(tableName);
		table.appendChild(column);
	}
	
	private Node findTableNode(String tableName) {
		Node docRoot = XmlHelpers.findDocRoot(this.document);
		// Only the table name is matched, so columns of different tables can share a name without
		// clashing.
		return XmlHelpers.findChildNodeByAttr("name", tableName, docRoot);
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
    // When types match, the detected type is stored under expectedType and no actualType attribute
    // is set.
    final Element type_ = createDataTypeElement(Boolean.TRUE, type);
    addDataType(tableName, columnName, type_);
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
    final Element type_ = createDataTypeElement(Boolean.FALSE, expectedType);
    // Both type objects are converted with toString, so neither may be null.
    type_.setAttribute("actualType", actualType.toString());
    addDataType(tableName, columnName, type_);
  }

  private Element createDataTypeElement(final Boolean matched, final Object type) {
    final Element dataType = this.document.createElement("type");
    dataType.setAttribute("typeMatched", matched.toString());
    dataType.setAttribute("expectedType", type.toString());
    return dataType;
  }

  private Node findColumnNode(final String tableName, final String columnName) {
    final Node table = findTableNode(tableName);
    // The lookup runs in two steps, first the table and then the column within it. For example
    // ("ORDERS", "ID") finds only the ID column of ORDERS.
    return XmlHelpers.findChildNodeByAttr("name", columnName, table);
  }

    private void addDataType(final String tableName, final String columnName, final Node dataType) {
        final Node column = findColumnNode(tableName, columnName);
        column.appendChild(dataType);
    }
    
}
