/*
 * Copies the installation tree under stubs/mws-install into a fresh temporary folder and runs
 * SetupEnv on it in a child JVM, with portal.home pointing at that copy. It then reads back each
 * file the run should have changed. The shell properties of server "default" must set JAVA_MAX_MEM
 * and exactly one JMX_PORT, and sourcing them in sh must yield JMX options with that port. The
 * log4j settings must define the xmlLogFile appender. The deploy.xml arg values must come in a
 * fixed order, and the server's command log must record stop and then update.
 */
package com.zallador.caf.shared.diagnostics.setupenv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.caf.shared.diagnostics.ToolCommandLineTest;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Runs SetupEnv on a copy of the MWS installation stand-in (stubs/mws-install). MwsEnvHelpers reads
 * portal.home once per JVM, so SetupEnv runs in a child JVM.
 */
class SetupEnvTest {

  /**
   * JUnit makes a new empty folder for each test run and deletes it afterwards, so edits made by
   * SetupEnv never reach the source tree or a later run.
   */
  @TempDir
  Path mwsHome;

  @Test
  void preparesServerForDiagnostics() throws Exception {
    // The path is relative, so it resolves against the working directory, one level above it; the
    // test needs that folder layout to find the tree.
    Path installation = Paths.get("..", "stubs", "mws-install");
    // Files.walk visits each folder before its contents, so a folder is created before any file is
    // copied into it; try-with-resources closes the walk's open directory handles.
    try (Stream<Path> files = Files.walk(installation)) {
      for (Path source : (Iterable<Path>) files::iterator) {
        // The first path walked is the installation folder itself, whose relative path is empty,
        // so its target is mwsHome; createDirectories accepts an existing folder, which is why
        // that case causes no error.
        Path target = mwsHome.resolve(installation.relativize(source).toString());
        if (Files.isDirectory(source)) {
          Files.createDirectories(target);
        } else {
          // COPY_ATTRIBUTES carries over the last-modified time and, where the file system
          // supports it, other attributes of each file.
          Files.copy(source, target, StandardCopyOption.COPY_ATTRIBUTES);
        }
      }
    }

    // The -D option reaches only the child JVM; the last program argument names the server folder
    // default, which the checks below read.
    ToolCommandLineTest.Run run = ToolCommandLineTest.run(null, Arrays.asList("-Dportal.home=" + mwsHome),
        SetupEnv.class, "s", "default");
    // The child's captured output is the failure message, so a non-zero exit status shows what
    // SetupEnv printed.
    assertEquals(0, run.status, run.out);

    Path server = mwsHome.resolve("server").resolve("default");
    List<String> serverProperties = Files.readAllLines(server.resolve("bin").resolve("server.properties.sh"));
    assertTrue(serverProperties.contains("JAVA_MAX_MEM=512m"));
    // Counting lines that start with JMX_PORT catches a second assignment added next to an
    // existing one; the check that follows then pins its value.
    assertEquals(1, serverProperties.stream().filter(line -> line.startsWith("JMX_PORT")).count());
    assertTrue(serverProperties.contains("JMX_PORT=5002"));
    // the shell that reads the file gets the options with the port
    Process shell = new ProcessBuilder("sh", "-c", ". ./server.properties.sh && echo \"$JMX_OPTS\"")
        .directory(server.resolve("bin").toFile()).redirectErrorStream(true).start();
    // readAllBytes blocks until the shell exits and closes its output; since stderr is merged into
    // it, a shell error would spoil the prefix match. The trailing space after jmxremote requires
    // further options to follow.
    assertTrue(new String(shell.getInputStream().readAllBytes())
        .startsWith("-Dcom.sun.management.jmxremote.port=5002 -Dcom.sun.management.jmxremote "));

    Properties log4j = new Properties();
    try (InputStream in = new FileInputStream(server.resolve("configstore").resolve("log4j.init.properties").toFile())) {
      log4j.load(in);
    }
    assertEquals("org.apache.logging.log4j.core.appender.RollingFileAppender", log4j.getProperty("log4j.appender.xmlLogFile"));
    assertEquals("com.talrero.caf.common.SafeXMLLayout", log4j.getProperty("log4j.appender.xmlLogFile.layout"));
    // Properties.load does no variable substitution, so the ${log4j.logging.dir} reference is
    // compared as literal text.
    assertEquals("${log4j.logging.dir}/../errors.log", log4j.getProperty("log4j.appender.xmlLogFile.File"));
    assertEquals("WARN", log4j.getProperty("log4j.appender.xmlLogFile.threshold"));
    assertEquals("UTF-8", log4j.getProperty("log4j.appender.xmlLogFile.Encoding"));

    // deploy.xml sits in the server folder itself, one level above the default server's folder.
    Document deploy = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(mwsHome.resolve("server").resolve("deploy.xml").toFile());
    NodeList args = deploy.getElementsByTagName("arg");
    List<String> values = new ArrayList<>();
    // Collects the value attribute of every arg element in document order; an arg element without
    // a value attribute makes getNamedItem return null and the loop fail.
    for (int i = 0; i < args.getLength(); i++) {
      values.add(args.item(i).getAttributes().getNamedItem("value").getNodeValue());
    }
    assertEquals(Arrays.asList("${webm.home}", "${server.home}/deploy", "${server.home}/config", "${class.path.prop}", "class"), values);

    // The command log must hold exactly these two lines in this order, so an extra or reordered
    // command fails the test.
    assertEquals(Arrays.asList("stop", "update"), Files.readAllLines(server.resolve("mws-commands.log")));
  }
}
