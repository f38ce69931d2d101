package com.zallador.caf.shared.diagnostics.dbintegrity.database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the DB metadata and creates a {@link DbTableMetadata} instance out of
 * it.
 * 
 */
public class DbTableMetaDataProvider {

	private static Logger logger = LoggerFactory
			.getLogger(DbTableMetaDataProvider.class);

	private final ConnectionProvider connectionProvider;
	private int maxTableNameLength = -1;
	private int typeLengthMultiplier;

	/**
	 * The main constructor of the {@link DbTableMetaDataProvider}
	 * 
	 * @param connectionProvider
	 *            - connection provider for the DB web methods is connected to;
	 *            cannot be null
	 */
	public DbTableMetaDataProvider(ConnectionProvider connectionProvider) {
		this.connectionProvider = connectionProvider;

		try {
			typeLengthMultiplier = DbUtils.getTypeLengthMultiplier(connectionProvider
					.getConnection());
		} catch (Exception e) {
			// don't fail the check due to that
			logger.error(e.getMessage(), e);
			typeLengthMultiplier = DbUtils.GENERIC_TYPE_LENGTH_MULTIPLIER;
		}
	}

	/**
	 * Reads the metadata of the table, based on its name
	 * 
	 * @param tableName
	 *            - a table name; cannot be null
	 * @return {@link DbTableMetadata} instance that contains all of the DB table
	 *         metadata elements of interest, or null on failure
	 */
	public DbTableMetadata createDbTableMetaData(String tableName) {
		Statement statement = null;

		try {
			Connection connection = getConnectionProvider().getConnection();
			statement = connection.createStatement();

			int rowCount;
			ResultSet resultSet = statement.executeQuery("select count(*) from "
					+ tableName);

			if (resultSet.next()) {
				rowCount = resultSet.getInt(1);
			} else {
				rowCount = -1;
			}

			closeStatement(statement);

			statement = connection.createStatement();
			resultSet = statement.executeQuery("select * from "
					+ tableName);

			ResultSetMetaData metaData = resultSet.getMetaData();
			DbTableMetadata dbTableDescriptor = DbTableMetadataFactory
					.createDbTableDescriptor(tableName, metaData,
							rowCount, typeLengthMultiplier);
			return dbTableDescriptor;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			closeStatement(statement);
		}

		return null;
	}

	/**
	 * Obtains the {@link ConnectionProvider} used by this
	 * {@link DbTableMetaDataProvider}
	 */
	public ConnectionProvider getConnectionProvider() {
		return connectionProvider;
	}

	/**
	 * Provides the maximum table name length for the DB being checked
	 */
	public int getMaxTableNameLength() throws SQLException, Exception {
		if (maxTableNameLength == -1) {
			maxTableNameLength = getConnectionProvider().getConnection()
					.getMetaData().getMaxTableNameLength();
		}

		return maxTableNameLength;
	}

	private static void closeStatement(Statement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}
}
