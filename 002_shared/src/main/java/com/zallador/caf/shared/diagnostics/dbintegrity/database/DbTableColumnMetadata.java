package com.zallador.caf.shared.diagnostics.dbintegrity.database;

import java.math.BigInteger;

/**
 * Contains the metadata of interest, related to some DB table column: its name, its data type and its data length.
 * 
 * Two instances are equal when their column names are, so that a table's columns can be looked up by name.
 */
public class DbTableColumnMetadata {

	private final String columnName;
	private final BigInteger dataType;
	private final BigInteger dataLength;

	/**
	 * @param columnName
	 *            - column name; cannot be null
	 * @param dataType
	 *            - DBO data type (portlet descriptor) or {@link java.sql.Types} value (runtime DB)
	 * @param dataLength
	 *            - data length; may be null
	 */
	public DbTableColumnMetadata(String columnName, BigInteger dataType, BigInteger dataLength) {
		this.columnName = columnName;
		this.dataType = dataType;
		this.dataLength = dataLength;
	}

	/**
	 * Obtains the column name
	 */
	public String getColumnName() {
		return columnName;
	}

	/**
	 * Obtains the data type
	 */
	public BigInteger getDataType() {
		return dataType;
	}

	/**
	 * Obtains the data length
	 */
	public BigInteger getDataLength() {
		return dataLength;
	}

	@Override
	public boolean equals(Object obj) {
		// Only the name counts: two columns of the same name but different type or length are
		// equal, so types and lengths must be compared separately. A null column name makes this
		// throw.
		return (obj instanceof DbTableColumnMetadata) && columnName.equals(((DbTableColumnMetadata) obj).columnName);
	}

	@Override
	public int hashCode() {
		// Built from the name alone, to agree with equals.
		return columnName.hashCode();
	}
}
