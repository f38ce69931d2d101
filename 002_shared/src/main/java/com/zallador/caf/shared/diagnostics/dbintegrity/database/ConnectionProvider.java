/*
 * Opens and reuses one JDBC connection described by a database configuration file. The constructor
 * parses the file into parameters, logs them and rejects unusable drivers. The first getConnection
 * call then decrypts the password, loads the driver and connects, and later calls return the
 * cached connection. release closes it if one was opened.
 */
package com.zallador.caf.shared.diagnostics.dbintegrity.database;

import com.ddtek.jdbc.extensions.ExtEmbeddedConnection;
import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.envcapture.connection.DatabaseParameters;
import com.talrero.caf.common.CipherUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;

import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Provides a JDBC connection to a DB with the given parameters, based on
 * {@link DatabaseParameters}.
 */
public class ConnectionProvider {

	private static Logger logger = LoggerFactory
			.getLogger(ConnectionProvider.class);

	private static final String CONNECTION_NAME = "webMethods";

	/**
	 * Driver class names that validate refuses.
	 */
	private static final Collection<String> UNSUPPORTED_RDBMS = Arrays
			.asList("org.apache.derby.jdbc.EmbeddedDriver");

	private Connection connection = null;

	private final DatabaseParameters databaseParameters;

	/**
	 * Creates {@link ConnectionProvider} based on the given DB configuration
	 * file
	 * 
	 */
	public ConnectionProvider(File dbConfig) throws ParserConfigurationException,
			SAXException, IOException {
		databaseParameters = DatabaseParameters.create(dbConfig.getAbsolutePath());

		logger.info(databaseParameters.toString());

		validate();
	}

	/**
	 * Validates the data source driver
	 */
	private void validate() {
		String driver = databaseParameters.getDriver();
		// A missing driver is refused too, so construction fails with IllegalStateException before
		// any connection attempt.
		if ((driver == null) || UNSUPPORTED_RDBMS.contains(driver)) {
			throw new IllegalStateException(Messages.getErrorMessage(
					"POP.101.0048.com.zallador.caf.shared.diagnostics", driver));
		}
	}

	/**
	 * Creates/providers a connection to a DB with the given parameters
	 */
	public Connection getConnection() throws Exception {
		// The connection is opened lazily once and cached in the field.
		if (null == connection) {
			// The configured password is stored encrypted and is decrypted only here, just before
			// connecting.
			String password = CipherUtil.decrypt(databaseParameters.getPassword());

			// Loads the driver class so DriverManager can find a driver for the URL.
			Class.forName(databaseParameters.getDriver());
			connection = DriverManager.getConnection(databaseParameters.getUrl(),
					databaseParameters.getUser(), password);

			// Any failure to unlock is swallowed, so the opened connection is still returned.
			try {
				if (connection instanceof ExtEmbeddedConnection) {
					((ExtEmbeddedConnection) connection)
							.unlock(CONNECTION_NAME);
				}
			} catch (Throwable e) {
				// ignore
			}
		}

		return connection;
	}

	/**
	 * Releases the connection to the DB
	 * 
	 */
	public void release() throws SQLException {
		// Calling release before any connection was opened does nothing.
		if (null == connection) {
			return;
		}

		connection.close();
	}

}
