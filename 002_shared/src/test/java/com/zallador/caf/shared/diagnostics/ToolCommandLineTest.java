/*
 * Starts a tool's main class in a separate JVM, built from this JVM's java binary and class path,
 * and captures its exit status and combined output. The test classes call run to launch the tools.
 * The two tests here check the mapper's help text and how memorydump and loganalyzer answer an
 * unknown option.
 */
package com.zallador.caf.shared.diagnostics;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.caf.shared.diagnostics.loganalyzer.LogAnalyzerLauncher;
import com.zallador.caf.shared.diagnostics.mapper.ClassPathComponentsMapper;
import com.zallador.caf.shared.diagnostics.memorydump.MemoryDumpLauncher;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The command lines of the diagnostic tools, run through their mains in a child JVM with the test class path, as
 * README starts them.
 */
public class ToolCommandLineTest {

	/** Exit status and standard output of a tool's run. */
	public static final class Run {
		/**
		 * The child's exit code and its standard output and error merged, decoded as UTF-8.
		 */
		public final int status;
		public final String out;

		Run(int status, String out) {
			this.status = status;
			this.out = out;
		}
	}

	/**
	 * Same as the full form, in the current working folder and with no JVM options.
	 */
	static Run run(Class<?> main, String... args) throws Exception {
		return run(null, Collections.<String>emptyList(), main, args);
	}

	/** The same, in the working folder {@code dir} (null: this one), with options for the child JVM such as -D. */
	public static Run run(File dir, List<String> jvmOptions, Class<?> main, String... args) throws Exception {
		// The same runtime and class path as the test JVM, so the child finds both the tool
		// classes and the test classes.
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path")));
		// JVM options must come before the main class name; anything after it goes to the
		// program's arguments.
		cmd.addAll(jvmOptions);
		cmd.add(main.getName());
		cmd.addAll(Arrays.asList(args));
		// Standard error is merged into standard output, so error messages show up in Run.out; a
		// null dir keeps this JVM's working folder.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so the child cannot stall on a full pipe
		// while the parent waits for it to exit.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new Run(p.waitFor(), out);
	}

	@Test
	void helpPrintsTheMappersUsage() throws Exception {
		// -h prints the mapper's usage and exits with status 0.
		Run mapper = run(ClassPathComponentsMapper.class, "-h");
		assertEquals(0, mapper.status, mapper.out);
		assertTrue(mapper.out.startsWith("Usage:" + System.lineSeparator()), mapper.out);
		assertTrue(mapper.out.contains("INSTALL_FOLDER the install folder, holding bms/*.contents"), mapper.out);
	}

	@Test
	void unknownOptionIsRefusedWithHelp() throws Exception {
		// Both tools answer an unknown option with a message and their usage, yet still exit with
		// status 0. memorydump prints a plain "Unknown option." while loganalyzer quotes the
		// option it refused.
		Run memoryDump = run(MemoryDumpLauncher.class, "--bogus");
		Run logAnalyzer = run(LogAnalyzerLauncher.class, "--bogus");
		assertAll(
				() -> assertEquals(0, memoryDump.status, memoryDump.out),
				() -> assertTrue(memoryDump.out.startsWith("Unknown option." + System.lineSeparator()
						+ System.lineSeparator() + "Usage:" + System.lineSeparator()
						+ "memorydump [options] [arguments]"), memoryDump.out),
				() -> assertTrue(memoryDump.out.contains("\t-c, --compress " + System.lineSeparator()
						+ "\t\t\t\tzips the heap dump"), memoryDump.out),
				() -> assertTrue(memoryDump.out.contains("-p, --port <port>"), memoryDump.out),
				() -> assertTrue(memoryDump.out.contains("memorydump -b sysadmin -g manage"), memoryDump.out),
				() -> assertEquals(0, logAnalyzer.status, logAnalyzer.out),
				() -> assertTrue(logAnalyzer.out.startsWith("Unknown option '--bogus'"), logAnalyzer.out),
				() -> assertTrue(logAnalyzer.out.contains("Usage:" + System.lineSeparator()
						+ "loganalyzer [options] [arguments]"), logAnalyzer.out),
				() -> assertTrue(logAnalyzer.out.contains("\t-a, --action <action>"), logAnalyzer.out));
	}
}
