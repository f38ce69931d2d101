package com.zallador.caf.shared.diagnostics.dbintegrity.database;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Locale;

/**
 * Miscellaneous methods used in the context of DB integrity checking
 * 
 */
public class DbUtils {

	/**
	 * DBO data type of portlet string preferences
	 */
	public static final int DBO_DATA_TYPE_STRING = 0;

	/**
	 * Generic multiplier for the size of the DB columns of type String
	 */
	public static final int GENERIC_TYPE_LENGTH_MULTIPLIER = 1;

	/**
	 * DB2 specific multiplier for the size of the DB columns of type String
	 * Each DB2 String type length is multiplied by four
	 */
	private static final int DB2_TYPE_LENGTH_MULTIPLIER = 4;

	private static final String DB2_DATABASE_PRODUCT_NAME = "DB2";

	/**
	 * Trims the name in case its length exceeds the {@code maxTableNameLength} parameter.
	 * In case of such a trimming, the last three characters are replaced by the name's
	 * hash modulo 1000. Otherwise the name is returned unchanged to the caller.
	 * 
	 * @param name - name to be used for the generation of the unique one; cannot be null
	 * @param maxTableNameLength - naximum table name length; should be greater than three
	 * @return unique name; cannot be null
	 */
	public static String generateUniqueName(String name, int maxTableNameLength) {
		if (name.length() <= maxTableNameLength) {
			return name;
		}

		int hash = Math.abs(name.hashCode());
		name = name.substring(0, maxTableNameLength - 3);
		name += (hash % 1000);

		return name;
	}

	/**
	 * Obtains the String type length multiplier of the DB being checked
	 * 
	 * @param connection - connection to the DB being checked; cannot be null
	 * @return DB length multiplier; greater than zero
	 * @throws SQLException - if connection meta data cannot be obtained
	 */
	public static int getTypeLengthMultiplier(Connection connection) throws SQLException {
		DatabaseMetaData databaseMetaData = connection.getMetaData();
		String databaseProductName = databaseMetaData.getDatabaseProductName();

		if (null != databaseProductName) {
			if (databaseProductName.toLowerCase(Locale.US).contains(
					DB2_DATABASE_PRODUCT_NAME.toLowerCase(Locale.US))) {
				return DB2_TYPE_LENGTH_MULTIPLIER;
			}
		}

		return GENERIC_TYPE_LENGTH_MULTIPLIER;
	}

}
