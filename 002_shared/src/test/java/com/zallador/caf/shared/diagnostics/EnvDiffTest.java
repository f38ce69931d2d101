/*
 * Writes pairs of small snapshot files into a temporary folder, runs envdiff on them in a child
 * JVM and checks only its standard output. Each test covers one snapshot kind: folder trees,
 * key-value entries, thread dumps grouped by state, and database integrity reports. Where
 * relevant, a test also covers the -x XML output and what the -r, -u and -e options filter out.
 * Input files are written with \n, while the expected output lines are joined with the platform
 * line separator.
 */
package com.zallador.caf.shared.diagnostics;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.caf.shared.diagnostics.diff.EnvDiffLauncher;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * envdiff, started as README starts it, on two small snapshots of each kind: left-only, right-only and changed
 * entries, as plain text (and as XML, -x, for the folder and key-value snapshots), and what -r, -u and -e leave out.
 */
class EnvDiffTest {
	/**
	 * Expected output is built with the platform separator, so the assertions hold on every
	 * operating system.
	 */
	private static final String NL = System.lineSeparator();

	@TempDir
	Path dir;

	/**
	 * Returns the written path as a String, ready to pass as an envdiff argument.
	 */
	private String write(String name, String content) throws Exception {
		return Files.writeString(dir.resolve(name), content).toString();
	}

	/**
	 * Only the output is returned; the exit status of envdiff is never checked here.
	 */
	private static String envdiff(String... args) throws Exception {
		return ToolCommandLineTest.run(EnvDiffLauncher.class, args).out;
	}

	/**
	 * A root folder holding a lib folder with the given files and one empty sibling folder. Root
	 * and lib both get libSize, so a size change shows at both levels.
	 */
	private static String folderSnapshot(String root, String libSize, String files, String otherDir) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<folder>\n"
				+ "<rootFolder name=\"" + root + "\" size=\"" + libSize + "\" permissions=\"rw\">\n"
				+ "<directory name=\"lib\" size=\"" + libSize + "\" permissions=\"rw\">" + files + "</directory>\n"
				+ "<directory name=\"" + otherDir + "\" size=\"0\" permissions=\"rw\"/>\n</rootFolder>\n</folder>\n";
	}

	@Test
	void folderSnapshots() throws Exception {
		// Left has a.jar, b.jar and logs; right has a.jar with a new timestamp, c.jar and temp.
		// That gives a timestamp change, b.jar left-only, c.jar right-only, logs left-only, temp
		// right-only and sizes 30 against 35.
		String left = write("left.xml", folderSnapshot("mws", "30",
				"<file name=\"a.jar\" size=\"10\" timestamp=\"1000\"/><file name=\"b.jar\" size=\"20\" timestamp=\"1000\"/>", "logs"));
		String right = write("right.xml", folderSnapshot("mws", "35",
				"<file name=\"a.jar\" size=\"10\" timestamp=\"2000\"/><file name=\"c.jar\" size=\"25\" timestamp=\"1000\"/>", "temp"));
		// A different root name means the roots do not pair up, so each whole tree is reported as
		// only on its side.
		String otherRoot = write("other.xml", folderSnapshot("mws2", "30", "", "logs"));

		String text = envdiff(left, right);
		String xml = envdiff("-x", left, right);
		// -r drops the timestamp and size attributes from comparison and -u drops the logs entry,
		// so a.jar, whose only change was its timestamp, disappears from the output entirely.
		String ignoring = envdiff("-r", "timestamp,size", "-u", "logs", left, right);
		String rootsDiffer = envdiff(left, otherRoot);
		// In XML a changed attribute is marked diff="a:timestamp" and its two values are joined by
		// a bar, e.g. 1000|2000.
		assertAll(
				() -> assertTrue(text.contains("file: /mws/lib/a.jar" + NL + "timestamp - expected: 1000; actual: 2000"), text),
				() -> assertTrue(text.contains("file: /mws/lib/b.jar" + NL + "leftOnly"), text),
				() -> assertTrue(text.contains("file: /mws/lib/c.jar" + NL + "rightOnly"), text),
				() -> assertTrue(xml.contains("<file diff=\"a:timestamp\" name=\"a.jar\" size=\"10\" timestamp=\"1000|2000\" />"), xml),
				() -> assertTrue(xml.contains("<file diff=\"leftOnly\" name=\"b.jar\" />"), xml),
				() -> assertTrue(xml.contains("<directory diff=\"rightOnly\" name=\"temp\" />"), xml),
				() -> assertFalse(ignoring.contains("a.jar") || ignoring.contains("size") || ignoring.contains("logs"), ignoring),
				() -> assertTrue(ignoring.contains("file: /mws/lib/b.jar" + NL + "leftOnly"), ignoring),
				() -> assertTrue(rootsDiffer.contains("directory: /mws" + NL + "leftOnly"), rootsDiffer),
				() -> assertTrue(rootsDiffer.contains("directory: /mws2" + NL + "rightOnly"), rootsDiffer));
	}

	/**
	 * One key-value entry in the same line layout as the capture's property snapshots.
	 */
	private static String entry(String key, String value) {
		return "<entry>\n<key>" + key + "</key>\n<value>" + value + "</value>\n</entry>\n";
	}

	@Test
	void keyValueSnapshots() throws Exception {
		// The left value is written escaped as &amp;; the text output must show it decoded as x &
		// y, and the XML output escaped again.
		String left = write("left.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<sys-props>\n"
				+ entry("user.home", "/home/a") + entry("file.encoding", "UTF-8") + entry("old.prop", "x &amp; y") + "</sys-props>\n");
		// The right file lists the keys in another order, and file.encoding is equal on both
		// sides. Its absence from the output shows that entries are paired by key, not by
		// position.
		String right = write("right.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<sys-props>\n"
				+ entry("new.prop", "y") + entry("file.encoding", "UTF-8") + entry("user.home", "/home/b") + "</sys-props>\n");

		String text = envdiff(left, right);
		String xml = envdiff("-x", left, right);
		// -u takes a comma-separated list of keys to leave out of the comparison.
		String ignoring = envdiff("-u", "user.home,new.prop", left, right);
		// In XML a changed value carries diff="t" with left and right children, and one-sided
		// entries carry leftOnly or rightOnly.
		assertAll(
				() -> assertTrue(text.contains("user.home - expected: /home/a; actual: /home/b"), text),
				() -> assertTrue(text.contains("old.prop (only in the left file): x & y"), text),
				() -> assertTrue(text.contains("new.prop (only in the right file): y"), text),
				() -> assertFalse(text.contains("file.encoding"), text),
				() -> assertTrue(xml.contains("<value diff=\"t\">" + NL + "   <left >" + NL + "    /home/a"), xml),
				() -> assertTrue(xml.contains("<entry diff=\"leftOnly\">" + NL + "  <key >" + NL + "   old.prop"), xml),
				() -> assertTrue(xml.contains("x &amp; y"), xml),
				() -> assertTrue(xml.contains("<entry diff=\"rightOnly\">" + NL + "  <key >" + NL + "   new.prop"), xml),
				() -> assertFalse(ignoring.contains("user.home") || ignoring.contains("new.prop"), ignoring),
				() -> assertTrue(ignoring.contains("old.prop (only in the left file): x & y"), ignoring));
	}

	/**
	 * One thread element in the layout XmlLogRenderer writes: name, id and stacktrace children.
	 */
	private static String thread(String name, String id, String stack) {
		return "<thread><name>" + name + "</name><id>" + id + "</id><stacktrace>" + stack + "</stacktrace></thread>\n";
	}

	@Test
	void threadDumps() throws Exception {
		// Left has main and worker-1 both RUNNABLE. Right has main RUNNABLE with another frame and
		// worker-1 WAITING.
		String left = write("left.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<threads>\n<state id=\"RUNNABLE\">\n"
				+ thread("main", "1", "\tat app.Main.run(Main.java:10)") + thread("worker-1", "20", "\tat app.Worker.run(Worker.java:5)")
				+ "</state>\n</threads>\n");
		String right = write("right.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<threads>\n<state id=\"RUNNABLE\">\n"
				+ thread("main", "1", "\tat app.Main.loop(Main.java:12)") + "</state>\n<state id=\"WAITING\">\n"
				+ thread("worker-1", "20", "\tat app.Worker.take(Worker.java:9)") + "</state>\n</threads>\n");

		// Threads are paired within their state, so worker-1 moving state shows as left-only under
		// RUNNABLE and right-only under WAITING.
		String text = envdiff(left, right);
		// -u worker-1 leaves that thread out and -e stacktrace leaves out the stacktrace element,
		// which removes every remaining difference.
		String ignoring = envdiff("-u", "worker-1", "-e", "stacktrace", left, right);
		assertAll(
				() -> assertTrue(text.contains("State RUNNABLE" + NL + "Thread main" + NL + "stacktrace" + NL + "Expected:" + NL
						+ "at app.Main.run(Main.java:10)" + NL + "Actual:" + NL + "at app.Main.loop(Main.java:12)"), text),
				() -> assertTrue(text.contains("Thread worker-1 (id 20): leftOnly"), text),
				() -> assertTrue(text.contains("State WAITING" + NL + "Thread worker-1 (id 20): rightOnly"), text),
				() -> assertTrue(ignoring.contains("No differences found."), ignoring));
	}

	@Test
	void dbIntegrityReports() throws Exception {
		// T_A changes its rowCount from 3 to 5 and its column's found flag; T_B is left-only and
		// T_C right-only. T_D keeps found but has an empty rowCount on the right.
		String left = write("left.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><database>"
				+ "<table found=\"true\" name=\"T_A\" rowCount=\"3\"><column found=\"true\" name=\"C1\"/></table>"
				+ "<table found=\"true\" name=\"T_B\" rowCount=\"0\"/><table found=\"true\" name=\"T_D\" rowCount=\"2\"/></database>");
		String right = write("right.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><database>"
				+ "<table found=\"true\" name=\"T_A\" rowCount=\"5\"><column found=\"false\" name=\"C1\"/></table>"
				+ "<table found=\"false\" name=\"T_C\"/><table found=\"true\" name=\"T_D\" rowCount=\"\"/></database>");

		String text = envdiff(left, right);
		// Tables and columns are identified by name in their paths, e.g. table(T_A)/column(C1). An
		// empty actual value prints as nothing before the line break.
		assertAll(
				() -> assertTrue(text.contains("/database/table(T_A)" + NL + "rowCount - expected: 3; actual: 5"), text),
				() -> assertTrue(text.contains("/database/table(T_A)/column(C1)" + NL + "found - expected: true; actual: false"), text),
				() -> assertTrue(text.contains("/database/table(T_B)" + NL + "leftOnly"), text),
				() -> assertTrue(text.contains("/database/table(T_C)" + NL + "rightOnly"), text),
				() -> assertTrue(text.contains("/database/table(T_D)" + NL + "rowCount - expected: 2; actual: " + NL), text));
	}
}
