package com.zallador.caf.shared.diagnostics.dbintegrity.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.jar.Attributes;

/**
 * Contains the metadata of interest, related to some DB table
 * 
 */
public class DbTableMetadata {

	private final String tableName;
	private final List<DbTableColumnMetadata> dbTableColumnMetadata;

	private final String portletName;
	private final Attributes manifestAttributes;
	private final Properties updateCnf;
	private final int rowCount;

	/**
	 * The main constructor of the various table metadata sources - portlet
	 * descriptor, preferences, runtime DB
	 * 
	 * @param tableName
	 *            - DB table name
	 * @param portletName
	 *            - portlet name
	 * @param manifestAttributes
	 *            - manifest attributes
	 * @param updateCnf
	 *            - update.cnf properties
	 * @param rowCount
	 *            - the number of rows
	 */
	public DbTableMetadata(String tableName, String portletName,
			Attributes manifestAttributes, Properties updateCnf, int rowCount) {
		this.tableName = tableName;
		this.portletName = portletName;
		this.manifestAttributes = manifestAttributes;
		this.updateCnf = updateCnf;
		dbTableColumnMetadata = new ArrayList<DbTableColumnMetadata>();

		this.rowCount = rowCount;
	}

	/**
	 * A light version of the constructor to be used to avoid uppercase
	 * conversion explicitly
	 * 
	 * @param tableName
	 *            - DB table name
	 * @param rowCount
	 *            - the number of rows
	 */
	public DbTableMetadata(String tableName, int rowCount) {
		this(tableName.toUpperCase(Locale.US), null, null, null, rowCount);
	}

	/**
	 * Obtains the table name
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * Obtains the portlet name
	 */
	public String getPortletName() {
		return portletName;
	}

	/**
	 * Obtains the manifest attributes
	 */
	public Attributes getManifestAttributes() {
		return manifestAttributes;
	}

	/**
	 * Obtains the update.cnf properties
	 */
	public Properties getUpdateCnf() {
		return updateCnf;
	}

	/**
	 * Obtains the collection of {@link DbTableColumnMetadata} instances, related
	 * to the given table
	 */
	public List<DbTableColumnMetadata> getDbTableColumnsMetadata() {
		return dbTableColumnMetadata;
	}

	/**
	 * Obtains the number of rows that the DB table contains (does actually)
	 */
	public int getRowCount() {
		return rowCount;
	}

	@Override
	public String toString() {
		return "DbTableMetadata [tableName=" + tableName
				+ ", dbTableColumnMetadata=" + dbTableColumnMetadata
				+ ", portletName=" + portletName + ", manifestAttributes="
				+ manifestAttributes + ", updateCnf=" + updateCnf + "]";
	}
}
