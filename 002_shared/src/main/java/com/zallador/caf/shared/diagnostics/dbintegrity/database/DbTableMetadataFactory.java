package com.zallador.caf.shared.diagnostics.dbintegrity.database;

import com.zallador.caf.shared.diagnostics.dbintegrity.model.Preference;
import com.zallador.caf.shared.diagnostics.dbintegrity.model.WmPortletApp;

import java.math.BigInteger;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.jar.Attributes;

/**
 * Since many sources of metadata are used, this utility helps building {@link DbTableMetadata}
 * instances out of those
 * 
 * - {@link WmPortletApp}, representing portlet.descriptor.xml content and
 * - Java JDBC {@link ResultSetMetaData} builders
 * 
 */
public class DbTableMetadataFactory {

	/**
	 * Builds a {@link DbTableMetadata} instance based on {@link WmPortletApp} (describes portlet.descriptor.xml)
	 * The preferences properties with a DBO type are processed here.
	 * 
	 * @param wmPortletApp - {@link WmPortletApp} instance; cannot be null
	 * @return DB table's metadata
	 */
	public static DbTableMetadata createDbTableDescriptor(WmPortletApp wmPortletApp) {

		String tableName = "T_" + wmPortletApp.getWmPortlet().getPortletName();
		String portletName = wmPortletApp.getWmPortlet().getPortletName();
		Attributes manifestAttributes = wmPortletApp.getManifestAttributes();

		if (manifestAttributes == null) {
			manifestAttributes = new Attributes();
			manifestAttributes.putValue(Attributes.Name.IMPLEMENTATION_VERSION.toString(),
					"Unknown, portlet " + portletName);
		}

		Properties updateCnf = wmPortletApp.getUpdateCnf();

		DbTableMetadata dbTableDescriptor = new DbTableMetadata(tableName.toUpperCase(
				Locale.US), portletName.toUpperCase(Locale.US),
				manifestAttributes, updateCnf, -1);

		Collection<DbTableColumnMetadata> dbTableColumnMetadatas = dbTableDescriptor
				.getDbTableColumnsMetadata();

		if (null != wmPortletApp.getWmPortlet().getPortletPreferences()) {
			List<Preference> preferences = wmPortletApp.getWmPortlet()
					.getPortletPreferences().getPreference();

			for (Preference preference : preferences) {
				if (preference.getDboType() == null) {
					continue;
				}

				DbTableColumnMetadata dbTableColumnDescriptor = createDbTableColumnDescriptor(preference);
				dbTableColumnMetadatas.add(dbTableColumnDescriptor);
			}
		}

		return dbTableDescriptor;
	}

	/**
	 * Builds a {@link DbTableColumnMetadata} instance based on {@link Preference}
	 * 
	 * @param preference - the preference content cannot be null and
	 * preference.getDboType cannot return a null value
	 * 
	 * @return {@link DbTableColumnMetadata} instance materialized out of the preference content
	 */
	public static DbTableColumnMetadata createDbTableColumnDescriptor(
			Preference preference) {

		String columnName = preference.getName();
		BigInteger dataType = preference.getDboType().getDataType();
		BigInteger dataLength = preference.getDboType().getDataLength();

		DbTableColumnMetadata dbTableColumnDescriptor = new DbTableColumnMetadata(
				columnName.toUpperCase(Locale.US), dataType, dataLength);

		return dbTableColumnDescriptor;
	}

	/**
	 * Builds a {@link DbTableMetadata} instance based on JDBC {@link ResultSetMetaData}
	 * 
	 * @param tableName - DB table name
	 * @param metaData - result set metadata of the table
	 * @param rowCount - the number of rows
	 * @param typeLengthMultiplier - divisor applied to the column precision
	 * @return DB table's metadata, or null if the table has no columns
	 * @throws SQLException - if the metadata cannot be read
	 */
	public static DbTableMetadata createDbTableDescriptor(String tableName,
			ResultSetMetaData metaData, int rowCount, int typeLengthMultiplier)
			throws SQLException {

		int columnCount = metaData.getColumnCount();

		if (columnCount <= 0) {
			return null;
		}

		DbTableMetadata dbTableDescriptor = new DbTableMetadata(tableName.toUpperCase(
				Locale.US), rowCount);

		Collection<DbTableColumnMetadata> dbTableColumnMatchers = dbTableDescriptor
				.getDbTableColumnsMetadata();

		for (int i = 1; i <= columnCount; i++) {
			String columnName = metaData.getColumnName(i);
			int dataType = metaData.getColumnType(i);
			int precision = metaData.getPrecision(i) / typeLengthMultiplier;

			DbTableColumnMetadata dbTableColumnMetadata = new DbTableColumnMetadata(
					columnName.toUpperCase(Locale.US), BigInteger
							.valueOf(dataType), BigInteger.valueOf(precision));

			dbTableColumnMatchers.add(dbTableColumnMetadata);
		}

		return dbTableDescriptor;
	}
}
