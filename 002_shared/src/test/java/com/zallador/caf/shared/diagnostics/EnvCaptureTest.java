/*
 * Runs the environment capture in a child JVM whose working folder and portal.home are both a
 * temporary portal home. It then reads back the snapshot written to the envcapture folder there.
 * The first test prepares a config pointing at PostgreSQL, a small jar and a log dated before the
 * -f cut-off. It checks the file tree, size and hash, the escaped system properties, the
 * environment and the database probe. The second test gives a config with a wrong password. The
 * third test checks that bad arguments print errors and leave the home folder empty.
 */
package com.zallador.caf.shared.diagnostics;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.caf.shared.diagnostics.envcapture.EnvCaptureLauncher;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.sql.Connection;
import java.sql.Statement;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The environment capture, started as README starts it, in a made-up portal home whose mws.db.xml points at the
 * PostgreSQL database: its snapshot folder (envcapture, in the working folder) holds the file structure, the
 * environment variables and the system properties, and the output tells whether the database can be used.
 */
class EnvCaptureTest {

	/**
	 * A fresh temporary folder per test, used both as portal.home and as the child's working
	 * folder.
	 */
	@TempDir
	Path home;

	private ToolCommandLineTest.Run capture(String... args) throws Exception {
		// capture.marker holds a less-than sign so the test can see that system property values
		// are XML-escaped, as a&lt;b.
		return ToolCommandLineTest.run(home.toFile(), Arrays.asList("-Dportal.home=" + home, "-Dcapture.marker=a<b"),
				EnvCaptureLauncher.class, args);
	}

	/**
	 * A linear search over every file element, returning the first whose name attribute matches,
	 * or null when none does, so absence can be asserted with assertNull.
	 */
	private static Element file(Document structure, String name) {
		NodeList files = structure.getElementsByTagName("file");
		for (int i = 0; i < files.getLength(); i++) {
			if (name.equals(((Element) files.item(i)).getAttribute("name"))) {
				return (Element) files.item(i);
			}
		}
		return null;
	}

	@Test
	void capturesFilesChangedSincePropertiesAndAWorkingDatabase() throws Exception {
		try (Connection db = PostgresDatabase.connect(); Statement sql = db.createStatement()) {
			// Removes any leftover my_table before the run; connect also skips the test when no
			// database answers.
			sql.execute("DROP TABLE IF EXISTS my_table");
		}
		PostgresDatabase.writeMwsDbXml(home.resolve("server/default/config/mws.db.xml"),
				PostgresDatabase.env("PGPASSWORD", "postgres"));
		// "hello" is five bytes, hence the expected size attribute "5".
		Files.writeString(Files.createDirectories(home.resolve("lib")).resolve("core.jar"), "hello");
		Path old = Files.writeString(Files.createDirectories(home.resolve("logs")).resolve("old.log"), "old");
		// The log's modification time is set well before the -f cut-off passed below, so the
		// capture must leave it out.
		Files.setLastModifiedTime(old, FileTime.from(Instant.parse("2020-01-01T10:00:00Z")));

		// -f gives the from-time; files last changed before it are expected to be absent from
		// filestructure.xml.
		ToolCommandLineTest.Run run = capture("-f", "2023.01.01-00:00:00");

		Path snapshot = home.resolve("envcapture");
		Document structure = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(snapshot.resolve("filestructure.xml").toFile());
		// The tree's root element; its name is expected to be the home folder's last path segment.
		Element root = (Element) structure.getElementsByTagName("rootFolder").item(0);
		Element jar = file(structure, "core.jar");
		String sysProps = Files.readString(snapshot.resolve("sys-props.xml"));
		String envVars = Files.readString(snapshot.resolve("env-vars.xml"));
		// filestructure.xml lies under the home being scanned, so its absence shows the snapshot
		// folder itself is skipped.
		assertAll(
				() -> assertEquals(0, run.status, run.out),
				() -> assertEquals(home.getFileName().toString(), root.getAttribute("name")),
				() -> assertEquals("rw", root.getAttribute("permissions")),
				() -> assertEquals("5", jar.getAttribute("size")),
				() -> assertEquals("5D41402ABC4B2A76B9719D911017C592", jar.getAttribute("md5Hash")),
				() -> assertTrue(file(structure, "mws.db.xml") != null, run.out),
				() -> assertNull(file(structure, "old.log"), "changed before the from date"),
				() -> assertNull(file(structure, "filestructure.xml"), "the snapshot folder is left out"),
				() -> assertTrue(sysProps.contains("<entry>\n<key>capture.marker</key>\n<value>a&lt;b</value>\n</entry>"),
						sysProps),
				() -> assertTrue(envVars.contains("<key>PATH</key>\n<value>" + System.getenv("PATH") + "</value>"), envVars),
				() -> assertTrue(run.out.contains("Connected: a table was created, changed and dropped."), run.out),
				() -> assertTrue(run.out.contains("Database product name: PostgreSQL"), run.out));
	}

	@Test
	void wrongPasswordReportsTheFailedConnection() throws Exception {
		// Opened and closed only so the test is skipped when no database answers; the tool gets
		// its own config with the wrong password.
		PostgresDatabase.connect().close();
		Path config = home.resolve("wrong.mws.db.xml");
		PostgresDatabase.writeMwsDbXml(config, "not-the-password");

		// -a db runs only the database probe, and -d names the config file explicitly instead of
		// the one under the server folder.
		ToolCommandLineTest.Run run = capture("-a", "db", "-d", config.toString());

		assertTrue(run.out.contains("Cannot connect to the database, or cannot create, change and drop a table in it."),
				run.out);
		assertFalse(run.out.contains("Connected"), run.out);
	}

	@Test
	void wrongCommandLineCapturesNothing() throws Exception {
		// An unknown action is expected to print the error, a blank line and then the usage text.
		ToolCommandLineTest.Run action = capture("-a", "everything");
		// Both problems are reported, each on its own line, and nothing else is printed.
		ToolCommandLineTest.Run folders = capture("-r", home.resolve("missing").toString(), "-s", "other");
		// The last check lists the home folder: it must be empty, so no envcapture folder was
		// created by any of these runs.
		assertAll(
				() -> assertTrue(action.out.startsWith("Invalid action everything." + System.lineSeparator()
						+ System.lineSeparator() + "Usage:"), action.out),
				() -> assertTrue(action.out.contains("\t-a, --action <action>"), action.out),
				() -> assertEquals(Arrays.asList("Not a directory: " + home.resolve("missing"),
						"Server instance other not found."), Arrays.asList(folders.out.split(System.lineSeparator()))),
				() -> assertEquals(Collections.emptyList(), Arrays.asList(home.toFile().list())));
	}
}
