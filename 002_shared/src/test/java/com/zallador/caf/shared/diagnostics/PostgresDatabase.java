package com.zallador.caf.shared.diagnostics;

import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The PostgreSQL database of the tests, as PGHOST, PGPORT, PGUSER, PGPASSWORD and PGDATABASE name it (defaults
 * localhost, 5432, postgres, postgres, postgres), and the mws.db.xml that points the tools at it.
 */
final class PostgresDatabase {

	private PostgresDatabase() {
	}

	/**
	 * An unset variable and an empty one both fall back to the default, so a blank PGPORT still
	 * gives port 5432.
	 */
	static String env(String name, String def) {
		String value = System.getenv(name);
		return (value == null || value.isEmpty()) ? def : value;
	}

	static String url() {
		return "jdbc:postgresql://" + env("PGHOST", "localhost") + ":" + env("PGPORT", "5432") + "/"
				+ env("PGDATABASE", "postgres");
	}

	/** A connection to the database; the test is skipped when no database answers. */
	static Connection connect() throws SQLException {
		try {
			return DriverManager.getConnection(url(), env("PGUSER", "postgres"), env("PGPASSWORD", "postgres"));
		}
		catch (SQLException e) {
			// SQLState class 08 is a connection exception: only then is the test skipped as "no
			// database". Any other state is rethrown and fails the test.
			assumeFalse(e.getSQLState() != null && e.getSQLState().startsWith("08"), "no database: " + e.getMessage());
			throw e;
		}
	}

	/** Writes the server configuration's mws.db.xml for the database, with the password given. */
	static void writeMwsDbXml(Path file, String password) throws Exception {
		Files.createDirectories(file.getParent());
		// URL and user come from the same variables as connect(), so the tools reach the database
		// the tests use.
		Files.writeString(file, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DB>\n"
				+ "  <SQLWORKERCLASS>postgresql</SQLWORKERCLASS>\n  <CONNPROVIDERCLASS>jdbc</CONNPROVIDERCLASS>\n"
				+ "  <PARAMS>\n    <DRIVER>org.postgresql.Driver</DRIVER>\n    <URL>" + url() + "</URL>\n"
				+ "    <USER>" + env("PGUSER", "postgres") + "</USER>\n    <POOLSIZE>5</POOLSIZE>\n"
				+ "    <PASSWORD>" + password + "</PASSWORD>\n  </PARAMS>\n</DB>\n");
	}
}
