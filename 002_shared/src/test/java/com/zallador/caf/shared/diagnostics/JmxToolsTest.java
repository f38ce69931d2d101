/*
 * Opens, once for the class, a JMX RMI connector on the loopback address for this test JVM's
 * platform MBean server. It then points threaddump and memorydump, each run in a child JVM, at
 * that port and inspects what they print and write. The thread tests look for the calling test
 * thread, whose name, id and method are known, in the jstack-like, legacy and XML formats. They
 * also build a real two-thread deadlock for the deadlocked action. The memory test checks the
 * HPROF header of plain and zipped dumps. The static registry, connector and port are set in
 * openJmxConnector and released in closeJmxConnector.
 */
package com.zallador.caf.shared.diagnostics;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.caf.shared.diagnostics.memorydump.MemoryDumpLauncher;
import com.zallador.caf.shared.diagnostics.threaddump.ThreadDumpLauncher;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipInputStream;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * threaddump and memorydump, started as README starts them, against this test JVM over a JMX RMI connector that it
 * opens on a free 127.0.0.1 port.
 */
class JmxToolsTest {
	/**
	 * Shared by all tests in the class: set before the first test and released after the last.
	 */
	private static Registry registry;
	private static JMXConnectorServer connectorServer;
	private static String port;

	@TempDir
	Path dir;

	@BeforeAll
	static void openJmxConnector() throws Exception {
		// Binding port 0 lets the operating system pick a free port; the socket is closed at once
		// so the registry can bind that same number.
		InetAddress loopback = InetAddress.getLoopbackAddress();
		try (ServerSocket free = new ServerSocket(0, 0, loopback)) {
			port = Integer.toString(free.getLocalPort());
		}
		System.setProperty("java.rmi.server.hostname", loopback.getHostAddress());
		// Every RMI server socket made through this factory listens on loopback only; it is used
		// for the registry and for the connector's own exported object.
		RMIServerSocketFactory onLoopback = p -> new ServerSocket(p, 0, loopback);
		registry = LocateRegistry.createRegistry(Integer.parseInt(port), null, onLoopback);
		// The connector binds its stub in the registry on the chosen port under the name jmxrmi,
		// which is what the tools reach through -n and -p.
		JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi");
		connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(url,
				Collections.singletonMap(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, onLoopback),
				ManagementFactory.getPlatformMBeanServer());
		connectorServer.start();
	}

	@AfterAll
	static void closeJmxConnector() throws Exception {
		// The connector is stopped before the registry it is bound in; unexportObject with true
		// frees the registry's port even while calls are in progress.
		connectorServer.stop();
		UnicastRemoteObject.unexportObject(registry, true);
	}

	private static ToolCommandLineTest.Run threaddump(String... options) throws Exception {
		String[] args = new String[options.length + 4];
		System.arraycopy(new String[] {"-n", "127.0.0.1", "-p", port}, 0, args, 0, 4);
		System.arraycopy(options, 0, args, 4, options.length);
		return ToolCommandLineTest.run(ThreadDumpLauncher.class, args);
	}

	@Test
	void threaddumpListsThisJvmsThreadsInEachFormat() throws Exception {
		// The test thread is RUNNABLE, busy in this method while the child dumps it, so its name,
		// id and frame must appear. The trailing "(" keeps thisMethod from matching longer method
		// names.
		String self = Thread.currentThread().getName();
		long selfId = Thread.currentThread().getId();
		String thisMethod = JmxToolsTest.class.getName() + ".threaddumpListsThisJvmsThreadsInEachFormat(";
		// The same dump in three forms: the default jstack-like text, -l for the legacy ThreadInfo
		// text, and -x -o for XML written to a file.
		ToolCommandLineTest.Run jstack = threaddump("-a", "all");
		ToolCommandLineTest.Run legacy = threaddump("-a", "all", "-l");
		File xml = dir.resolve("threads.xml").toFile();
		ToolCommandLineTest.Run xmlRun = threaddump("-a", "all", "-x", "-o", xml.getPath());
		// With -o the XML goes to the file, so the standard output must not contain the root tag.
		assertAll(
				() -> assertTrue(jstack.out.contains("Full thread dump " + ManagementFactory.getRuntimeMXBean().getVmName()),
						jstack.out),
				() -> assertTrue(jstack.out.contains("\"" + self + "\" #" + selfId + " prio=5" + System.lineSeparator()
						+ "   java.lang.Thread.State: RUNNABLE"), jstack.out),
				() -> assertTrue(jstack.out.contains(thisMethod), jstack.out),
				() -> assertTrue(legacy.out.contains("\"" + self + "\" Id=" + selfId + " RUNNABLE"), legacy.out),
				() -> assertTrue(legacy.out.contains(thisMethod), legacy.out),
				() -> assertFalse(xmlRun.out.contains("<threads>"), xmlRun.out));

		// The name element holding the test thread's name leads to its thread element, whose
		// parent is the state element; if the name occurs twice the last match wins.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
		assertEquals("threads", doc.getDocumentElement().getNodeName());
		NodeList names = doc.getElementsByTagName("name");
		Element thread = null;
		for (int i = 0; i < names.getLength(); i++) {
			if (self.equals(names.item(i).getTextContent())) {
				thread = (Element) names.item(i).getParentNode();
			}
		}
		assertEquals("RUNNABLE", ((Element) thread.getParentNode()).getAttribute("id"));
		assertEquals(Long.toString(selfId), thread.getElementsByTagName("id").item(0).getTextContent());
		assertTrue(thread.getElementsByTagName("stacktrace").item(0).getTextContent().contains(thisMethod));
	}

	@Test
	void threaddumpDeadlockedNamesTheDeadlockedThreads() throws Exception {
		// Run before any deadlock exists, so the tool must report none.
		ToolCommandLineTest.Run none = threaddump("-a", "deadlocked");
		assertTrue(none.out.contains("No deadlocked threads found."), none.out);

		Object first = new Object();
		Object second = new Object();
		// Each thread counts down while holding its first monitor and waits for the other, so both
		// hold one monitor before either asks for the second, and the deadlock happens every time.
		CountDownLatch bothHoldOne = new CountDownLatch(2);
		Thread a = new Thread(() -> lockBoth(first, second, bothHoldOne), "Deadlock-A");
		Thread b = new Thread(() -> lockBoth(second, first, bothHoldOne), "Deadlock-B");
		for (Thread t : new Thread[] {a, b}) {
			// Daemon threads, since these two never finish and must not keep the JVM alive.
			t.setDaemon(true);
			t.start();
		}
		// Polls every 10 ms until both threads are BLOCKED on each other's monitor, so the dump
		// cannot run too early.
		while (Thread.State.BLOCKED != a.getState() || Thread.State.BLOCKED != b.getState()) {
			Thread.sleep(10);
		}

		ToolCommandLineTest.Run deadlocked = threaddump("-a", "deadlocked");
		// Each thread must be shown as waiting on a monitor owned by the other, and the test
		// thread, which is not deadlocked, must be absent.
		assertAll(
				() -> assertTrue(deadlocked.out.contains("\"Deadlock-A\" #" + a.getId() + " daemon prio=5"), deadlocked.out),
				() -> assertTrue(deadlocked.out.contains("(a java.lang.Object) owned by \"Deadlock-B\" #" + b.getId()),
						deadlocked.out),
				() -> assertTrue(deadlocked.out.contains("(a java.lang.Object) owned by \"Deadlock-A\" #" + a.getId()),
						deadlocked.out),
				() -> assertFalse(deadlocked.out.contains("\"" + Thread.currentThread().getName() + "\""), deadlocked.out));
	}

	/** Takes the first monitor, waits until the other thread holds its own, then blocks on the second for good. */
	private static void lockBoth(Object mine, Object theirs, CountDownLatch bothHoldOne) {
		synchronized (mine) {
			bothHoldOne.countDown();
			// If interrupted while waiting, the thread returns and releases its monitor, so no
			// deadlock forms.
			try {
				bothHoldOne.await();
			} catch (InterruptedException e) {
				return;
			}
			// Blocks here for good: the other thread holds theirs and is itself blocked on mine,
			// so neither monitor is ever released.
			synchronized (theirs) {
				theirs.notify();
			}
		}
	}

	@Test
	void memorydumpWritesHprofOrZip() throws Exception {
		Path hprof = dir.resolve("heap.hprof");
		Path zipped = dir.resolve("zipped.hprof");
		// Without -c the heap dump is written to the -o path as is.
		ToolCommandLineTest.Run plain = ToolCommandLineTest.run(MemoryDumpLauncher.class, "-n", "127.0.0.1", "-p", port,
				"-o", hprof.toString());
		// With -c the dump is zipped to the -o path plus .zip, in an entry named after the file,
		// and the unzipped file must not remain.
		ToolCommandLineTest.Run compressed = ToolCommandLineTest.run(MemoryDumpLauncher.class, "-n", "127.0.0.1", "-p",
				port, "-o", zipped.toString(), "-c");
		assertTrue(plain.out.contains("Writing the heap dump to " + hprof), plain.out);
		try (FileInputStream in = new FileInputStream(hprof.toFile())) {
			assertTrue(isHeapDump(in));
		}
		assertTrue(compressed.out.contains("Writing the heap dump to " + zipped + ".zip"), compressed.out);
		assertFalse(Files.exists(zipped));
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipped + ".zip"))) {
			assertEquals("zipped.hprof", zip.getNextEntry().getName());
			assertTrue(isHeapDump(zip));
		}
	}

	/**
	 * Compares the first 17 bytes with the HPROF header prefix, which leaves out the last digit of
	 * the format version.
	 */
	private static boolean isHeapDump(InputStream in) throws Exception {
		return new String(in.readNBytes(17), StandardCharsets.US_ASCII).equals("JAVA PROFILE 1.0.");
	}
}
