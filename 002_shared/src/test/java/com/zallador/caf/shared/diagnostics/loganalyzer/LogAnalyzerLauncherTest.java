/*
 * Writes a five-event errors.log through Log4j's FileAppender with the XML layout and writes an
 * artifact mapping beside it. It then runs the launcher's main twice. The first run covers every
 * event with the mapping given by -j. The second run is limited to a time window and finds the
 * mapping from the log's location. The report XML is read back, and rows flattens elements to
 * sorted strings, so expectations do not depend on element order. All times are epoch milliseconds
 * offset from t0, which is one minute apart per event.
 */
package com.zallador.caf.shared.diagnostics.loganalyzer;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talrero.caf.common.SafeXMLLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.message.SimpleMessage;
import org.apache.logging.log4j.spi.MutableThreadContextStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Runs loganalyzer through its main on an errors.log written with SafeXMLLayout (five events a minute apart: two
 * similar ERROR messages of core.jar's class, a WARN whose text holds "]]>", an INFO of an unmapped logger, a FATAL of
 * PluginB.jar's class) and the javaArtifactMapping.xml of two jars in two products, and reads the XML reports.
 */
class LogAnalyzerLauncherTest {

	/**
	 * Used both to build t0 and to format the -f and -t bounds; both go through the default time
	 * zone, so expectations derived from t0 hold in any zone.
	 */
	private static final String DATE_FORMAT = "yyyy.MM.dd-HH:mm:ss";

	private static final String MAPPING = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<mapping type=\"class\">\n"
			+ "<jar name=\"core.jar\" relative_path=\"common/lib/core.jar\" build_number=\"1.0.42\" productId=\"p/Core\">\n"
			+ "<class name=\"com.acme.core.Core\"/>\n</jar>\n"
			+ "<jar name=\"PluginB.jar\" relative_path=\"common/runtime/bundles/PluginB.jar\" build_number=\"2.0\" "
			+ "productId=\"p/Plugin\">\n<class name=\"com.acme.plugin.Plugin\"/>\n</jar>\n"
			+ "<product id=\"p/Core\" displayName=\"Acme Core\" version=\"1.0\"/>\n"
			+ "<product id=\"p/Plugin\" displayName=\"Acme Plugin\" version=\"2.0\"/>\n</mapping>\n";

	/**
	 * These logger names equal the class names in the mapping, which is how events are tied to
	 * jars and products.
	 */
	private static final String CORE = "com.acme.core.Core";
	private static final String PLUGIN = "com.acme.plugin.Plugin";

	/**
	 * A fresh folder per test; logs/ and config/ are created inside it as siblings.
	 */
	@TempDir
	File dir;

	@Test
	void allReportsCountTheEventsPerSeverityLoggerMessageComponentAndProduct() throws Exception {
		long t0 = new SimpleDateFormat(DATE_FORMAT).parse("2024.03.01-10:00:00").getTime();
		File log = writeLog(t0);
		// config sits beside logs, which the second run relies on when no -j is given.
		File mapping = new File(dir, "config/javaArtifactMapping.xml");
		mapping.getParentFile().mkdirs();
		Files.write(mapping.toPath(), MAPPING.getBytes(StandardCharsets.ISO_8859_1));

		File all = new File(dir, "all");
		// Writes every report read below into the all folder.
		LogAnalyzerLauncher.main(new String[] {log.getPath(), "-j", mapping.getPath(), "-a", "all", "-x", "-o",
				all.getPath()});
		Document logLevel = read(all, "logLevel.xml");
		// Example values: the period runs from t0 to t0 + 240000, the fifth event. totalIssues 4
		// leaves out the INFO event. The two ERROR texts differ only in the host name and are
		// grouped at 83. The first ERROR's trace has a Plugin frame, so PluginB.jar counts one
		// error besides its WARN and FATAL. The unmapped INFO logger shows as unknown.
		assertAll(
				() -> assertEquals(t0 + " " + (t0 + 240000), period(logLevel, "fromDate", "toDate")),
				() -> assertEquals("[4 1 2 1 ERROR ERROR WARN FATAL]", rows(logLevel, "logLevelElement", "name",
						"totalIssues", "warnNumber", "errorNumber", "fatalNumber")),
				() -> assertEquals("[com.acme.core.Core 2 0 2 0, com.acme.other.Thing 1 0 0 0, "
						+ "com.acme.plugin.Plugin 2 1 0 1]", rows(read(all, "loggerReport.xml"), "loggerEventElement",
								"value", "name", "value")),
				() -> assertEquals("[1 100 Cache ]]> nearly <full> & slow WARN PluginB.jar Acme Plugin, "
						+ "1 100 Out of memory FATAL PluginB.jar Acme Plugin, 1 100 Started INFO unknown unknown, "
						+ "2 83 Connection to database host alpha failed ERROR core.jar PluginB.jar Acme Core Acme Plugin]",
						rows(read(all, "messageReport.xml"), "messageElement", "name", "count", "percentage", "message",
								"type")),
				() -> assertEquals("[PluginB.jar 3 1 1 1, core.jar 2 0 2 0]",
						rows(read(all, "componentReport.xml"), "componentElement", "value", "name", "value")),
				() -> assertEquals("[Acme Core 2 0 2 0, Acme Plugin 3 1 1 1]",
						rows(read(all, "productReport.xml"), "productElement", "value", "name", "value")));

		// Second run over the same log with different output and bounds.
		File limited = new File(dir, "limited");
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		// without -j the mapping is looked for in ../config beside the log's folder, as in an MWS server instance;
		// -x takes no value when given alone, so the log file after it stays an argument
		LogAnalyzerLauncher.main(new String[] {"-a", "all", "-x", log.getPath(), "-o", limited.getPath(),
				"-f", format.format(t0 + 60000), "-t", format.format(t0 + 180000)});
		Document limitedLogLevel = read(limited, "logLevel.xml");
		// The window from t0 + 60000 to t0 + 180000 keeps the beta ERROR, the WARN and the INFO;
		// beta has no trace, so only core.jar gets its error and PluginB.jar keeps only the WARN.
		assertAll(
				() -> assertEquals((t0 + 60000) + " " + (t0 + 180000), period(limitedLogLevel, "fromDate", "toDate")),
				() -> assertEquals("[2 1 1 0 ERROR WARN]", rows(limitedLogLevel, "logLevelElement", "name",
						"totalIssues", "warnNumber", "errorNumber", "fatalNumber")),
				() -> assertEquals("[PluginB.jar 1 1 0 0, core.jar 1 0 1 0]",
						rows(read(limited, "componentReport.xml"), "componentElement", "value", "name", "value")));
	}

	/** Writes errors.log through SafeXMLLayout, as MWS logs after SetupEnv. */
	private File writeLog(long t0) {
		// The log's parent folder is logs, whose sibling config holds the mapping.
		File log = new File(dir, "logs/errors.log");
		FileAppender appender = FileAppender.newBuilder().setName("errors")
				.setLayout(SafeXMLLayout.createLayout(false, false)).withFileName(log.getPath()).build();
		appender.start();
		// Frames from both mapped classes plus an unmapped JDK frame, so one event touches two
		// components.
		appender.append(event(t0, Level.ERROR, CORE, "Connection to database host alpha failed",
				trace(new StackTraceElement(CORE, "connect", "Core.java", 10),
						new StackTraceElement(PLUGIN, "run", "Plugin.java", 5),
						new StackTraceElement("java.lang.Thread", "run", "Thread.java", 833))));
		// Copies the event into a builder only to add the "req-2" context stack; this ERROR has no
		// throwable.
		Log4jLogEvent.Builder beta = new Log4jLogEvent.Builder(event(t0 + 60000, Level.ERROR, CORE,
				"Connection to database host beta failed", null));
		appender.append(beta.setContextStack(new MutableThreadContextStack(Arrays.asList("req-2"))).build());
		// The text holds a CDATA terminator and XML special characters, and must come back
		// unchanged in messageReport.xml.
		appender.append(event(t0 + 120000, Level.WARN, PLUGIN, "Cache ]]> nearly <full> & slow", null));
		appender.append(event(t0 + 180000, Level.INFO, "com.acme.other.Thing", "Started", null));
		appender.append(event(t0 + 240000, Level.FATAL, PLUGIN, "Out of memory",
				trace(new StackTraceElement(PLUGIN, "run", "Plugin.java", 7))));
		appender.stop();
		return log;
	}

	/**
	 * thrown may be null; the thread name is fixed so it never varies between events.
	 */
	private static Log4jLogEvent event(long time, Level level, String logger, String message, Throwable thrown) {
		return Log4jLogEvent.newBuilder().setTimeMillis(time).setLevel(level).setLoggerName(logger)
				.setThreadName("main").setMessage(new SimpleMessage(message)).setThrown(thrown).build();
	}

	/**
	 * Replacing the stack trace means only the given frames are written, not the test's own call
	 * stack.
	 */
	private static Throwable trace(StackTraceElement... frames) {
		IllegalStateException thrown = new IllegalStateException("failed");
		thrown.setStackTrace(frames);
		return thrown;
	}

	private static Document read(File folder, String name) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(folder, name));
	}

	private static String period(Document document, String from, String to) {
		return document.getDocumentElement().getAttribute(from) + " " + document.getDocumentElement().getAttribute(to);
	}

	/**
	 * One row for each element: its attributes, then the child attribute of each child element having it; rows
	 * sorted.
	 */
	private static String rows(Document document, String element, String childAttribute, String... attributes) {
		List<String> rows = new ArrayList<String>();
		NodeList nodes = document.getElementsByTagName(element);
		for (int i = 0; i < nodes.getLength(); i++) {
			Element node = (Element) nodes.item(i);
			List<String> row = new ArrayList<String>();
			for (String attribute : attributes) {
				row.add(node.getAttribute(attribute));
			}
			// Walks direct children only, unlike getElementsByTagName, which would also collect
			// deeper descendants.
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child instanceof Element && ((Element) child).hasAttribute(childAttribute)) {
					row.add(((Element) child).getAttribute(childAttribute));
				}
			}
			rows.add(String.join(" ", row));
		}
		// Natural string order, so uppercase sorts first: "PluginB.jar ..." comes before "core.jar
		// ...".
		rows.sort(null);
		return rows.toString();
	}
}
