/*
 * Runs the database integrity check in a child JVM against a portal home built in a temporary
 * folder, checking it against PostgreSQL tables made to differ from what the portlet archives
 * declare. writePdp builds each archive with zip, nesting a jar inside the archive, and check
 * passes portal.home pointing at dir/MWS. The test first expects exit status 1 and two XML reports
 * that name a shorter VARCHAR and a missing column. It then alters the table to match and expects
 * status 0 and a plain-text report with no errors. The finally block drops both tables whether or
 * not an assertion failed.
 */
package com.zallador.caf.shared.diagnostics;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.caf.shared.diagnostics.dbintegrity.DbIntegrityCheckLauncher;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * dbintegritycheck, started as README starts it, on a made-up server folder (two portlet archives in deploy/, listed
 * in config/deployMap.properties) against the PostgreSQL database: the table of one portlet matches, the other lacks a
 * column and holds a shorter VARCHAR.
 */
class DbIntegrityCheckTest {

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards; the MWS home and the xml and
	 * text report folders all live under it.
	 */
	@TempDir
	Path dir;

	/**
	 * Takes alternating entry names and contents, e.g. zip("a", "x", "b", "y") gives two entries,
	 * so the argument count must be even. Contents are encoded as ISO-8859-1, one byte per char,
	 * which lets a nested archive travel through a String and come back byte for byte.
	 */
	private static byte[] zip(String... namesAndContents) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int i = 0; i < namesAndContents.length; i += 2) {
				zip.putNextEntry(new ZipEntry(namesAndContents[i]));
				zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		// The bytes are read only after the try block has closed the ZipOutputStream, which writes
		// the archive's central directory; bytes taken before the close would not form a complete
		// zip.
		return bytes.toByteArray();
	}

	/** A portlet archive: manifest, wm-portlet.xml with the string preferences (name, length), the portlet's jar. */
	private void writePdp(Path deploy, String portlet, String... preferences) throws Exception {
		// Preferences come as name/length pairs, e.g. "name", "80", "city", "40" gives two
		// preference elements with data-length 80 and 40, each with the same data-type value.
		StringBuilder prefs = new StringBuilder();
		for (int i = 0; i < preferences.length; i += 2) {
			prefs.append("<preference><name>").append(preferences[i]).append("</name><dbo-type><data-type>0</data-type>"
					+ "<data-length>").append(preferences[i + 1]).append("</data-length></dbo-type></preference>");
		}
		// The declared table name is T_ plus the portlet name. The SQL below creates unquoted
		// lower-case names, yet the reports are expected to name the tables in upper case, such as
		// T_DBCHECKCLIENTS.
		String descriptor = "<wm-portlet-app version=\"1.0\"><wm-portlet><portlet-name>" + portlet + "</portlet-name>"
				+ "<xtype type=\"" + portlet + "\"><factory-class>Factory</factory-class><base-type>portlet</base-type>"
				+ "<table-name>T_" + portlet + "</table-name></xtype><portlet-preferences>" + prefs
				+ "</portlet-preferences></wm-portlet></wm-portlet-app>";
		// ISO-8859-1 gives back the jar's bytes unchanged
		String jar = new String(zip("update.cnf", "updateName=" + portlet + "_Fix1\n"), StandardCharsets.ISO_8859_1);
		// The .pdp is a zip holding the manifest, the descriptor and the nested jar, whose
		// update.cnf names a fix after the portlet, e.g. dbcheckorders_Fix1.
		Files.write(deploy.resolve(portlet + ".pdp"), zip("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\r\n\r\n"
				+ "Name: webMethods\r\nImplementation-Version: 10.15." + portlet + "\r\n\r\n",
				"WEB-INF/wm-portlet.xml", descriptor, "WEB-INF/lib/" + portlet + ".jar", jar));
	}

	/**
	 * Runs in the current working folder with only the portal.home option; reports go wherever -o
	 * points.
	 */
	private ToolCommandLineTest.Run check(String... args) throws Exception {
		return ToolCommandLineTest.run(null, Arrays.asList("-Dportal.home=" + dir.resolve("MWS")),
				DbIntegrityCheckLauncher.class, args);
	}

	@Test
	void reportsMissingColumnAndShorterVarcharUntilTheTableIsFixed() throws Exception {
		// PostgresDatabase.connect skips the whole test when no database answers, before any file
		// is written.
		try (Connection db = PostgresDatabase.connect(); Statement sql = db.createStatement()) {
			Path server = dir.resolve("MWS/server/default");
			Path deploy = Files.createDirectories(server.resolve("deploy"));
			// Orders declares title VARCHAR(100), which the table below matches. Clients declares
			// name 80 and city 40, while the table has name VARCHAR(60) and no city, which gives
			// the two errors expected.
			writePdp(deploy, "dbcheckorders", "title", "100");
			writePdp(deploy, "dbcheckclients", "name", "80", "city", "40");
			PostgresDatabase.writeMwsDbXml(server.resolve("config/mws.db.xml"), PostgresDatabase.env("PGPASSWORD", "postgres"));
			Files.writeString(server.resolve("config/deployMap.properties"), "dbcheckorders.pdp=1\ndbcheckclients.pdp=2\n");
			// Dropping first keeps tables left by an earlier run from changing the result.
			sql.execute("DROP TABLE IF EXISTS t_dbcheckorders, t_dbcheckclients");
			sql.execute("CREATE TABLE t_dbcheckorders (title VARCHAR(100))");
			// One row, so the structured report is expected to show rowCount="1" for the matching
			// table.
			sql.execute("INSERT INTO t_dbcheckorders VALUES ('first')");
			sql.execute("CREATE TABLE t_dbcheckclients (name VARCHAR(60))");
			try {
				Path xml = Files.createDirectories(dir.resolve("xml"));
				// -x makes the check write both db_integrity_report.xml and
				// structured_db_integrity_report.xml into the -o folder.
				ToolCommandLineTest.Run faulty = check("-x", "-o", xml.toString());
				String log = Files.readString(xml.resolve("db_integrity_report.xml"));
				String structured = Files.readString(xml.resolve("structured_db_integrity_report.xml"));
				assertAll(
						() -> assertEquals(1, faulty.status, faulty.out),
						() -> assertTrue(log.contains("Table T_DBCHECKCLIENTS, column NAME: data type mismatch: "
								+ "expected VARCHAR(80), found VARCHAR(60)"), log),
						() -> assertTrue(log.contains("Table T_DBCHECKCLIENTS: column CITY not found"), log),
						() -> assertTrue(structured.contains("<table found=\"true\" name=\"T_DBCHECKORDERS\" rowCount=\"1\">"
								+ "<column found=\"true\" name=\"TITLE\"><type expectedType=\"VARCHAR(100)\" "
								+ "typeMatched=\"true\"/></column></table>"), structured),
						() -> assertTrue(structured.contains("<column found=\"true\" name=\"NAME\"><type "
								+ "actualType=\"VARCHAR(60)\" expectedType=\"VARCHAR(80)\" typeMatched=\"false\"/></column>"
								+ "<column found=\"false\" name=\"CITY\"/>"), structured));

				// After these two changes the clients table matches its descriptor, so the second
				// run must find no errors.
				sql.execute("ALTER TABLE t_dbcheckclients ALTER COLUMN name TYPE VARCHAR(80)");
				sql.execute("ALTER TABLE t_dbcheckclients ADD COLUMN city VARCHAR(40)");
				Path text = Files.createDirectories(dir.resolve("text"));
				// -l full makes the text report list what was found, not just errors, hence the
				// "found" and "matches" lines asserted below; the clients table still holds 0
				// rows.
				ToolCommandLineTest.Run fixed = check("-o", text.toString(), "-l", "full");
				List<String> report = Files.readAllLines(text.resolve("db_integrity_report.txt"));
				assertAll(
						() -> assertEquals(0, fixed.status, fixed.out),
						() -> assertTrue(report.contains("The database integrity check found no errors."), report.toString()),
						() -> assertTrue(report.stream().anyMatch(line -> line.endsWith("] Table T_DBCHECKCLIENTS found, 0 rows")),
								report.toString()),
						() -> assertTrue(report.contains("\tColumn CITY found"), report.toString()),
						() -> assertTrue(report.contains("\t\tData type VARCHAR(80) matches"), report.toString()));
			}
			finally {
				// Runs even when an assertion fails, so the shared database keeps no test tables.
				sql.execute("DROP TABLE IF EXISTS t_dbcheckorders, t_dbcheckclients");
			}
		}
	}
}
