/*
 * Element and attribute names for an XML database integrity report: a database root holding
 * tables, each with columns and data types, marked with name, whether found, row count, and
 * expected versus actual column type.
 */
package com.zallador.caf.shared.diagnostics.common;

public final class DbIntegrityXmlReportStructure {

	// XML layout
	public static final String TAG_ROOT = "database";
	public static final String TAG_TABLE = "table";
	public static final String TAG_COLUMN = "column";
	public static final String TAG_DATA_TYPE = "type";

	// XML attributes
	public static final String ATTR_NAME = "name";
	public static final String ATTR_FOUND = "found";
	public static final String ATTR_TABLE_ROWS = "rowCount";
	public static final String ATTR_COLUMN_DATA_TYPE_MATCHED = "typeMatched";
	public static final String ATTR_EXPECTED_COLUMN_DATA_TYPE = "expectedType";
	public static final String ATTR_ACTUAL_COLUMN_DATA_TYPE = "actualType";

	private DbIntegrityXmlReportStructure() {
	}
}
