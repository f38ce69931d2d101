/*
 * Starts one embedded OSGi framework for the whole class. It installs and starts the Gogo runtime
 * and this module's bundle, installs six manifest-only bundles and resolves everything once. Each
 * test then runs a single console command by name through the shared CommandProcessor and checks
 * substrings of the captured output. Because framework, processor and directory are static and set
 * in the @BeforeAll method, all tests see the same wiring and none may change it. Expected lines
 * are built with location, since that string is the identity each command prints for a bundle.
 */
package com.zallador.caf.shared.diagnostics.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Pattern;

import org.apache.felix.service.command.CommandProcessor;
import org.apache.felix.service.command.CommandSession;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Runs the console commands through Gogo in an embedded Equinox, with this
 * module's bundle (target/classes and the manifest generated at
 * process-classes) and a few bundles written here:
 * <ul>
 * <li>split.a and split.b both export test.split 1.0.0; user.a is wired to
 * split.a, user.b to split.b;</li>
 * <li>user.a's optional import test.absent is exported by nobody; self's
 * optional import of test.split 2.x finds only 1.0.0, and its optional import
 * of its own export test.self is served by itself;</li>
 * <li>unused exports a package nothing imports, and javax.xml.parsers, which
 * the system bundle exports too.</li>
 * </ul>
 */
public class OsgiConsoleCommandsTest {

    @TempDir
    static Path dir;

    /**
     * Started in startEquinoxWithGogo and stopped in stopEquinox; shared by every test.
     */
    static Framework framework;

    /**
     * Looked up once after Gogo is started; run opens a fresh session on it for each command.
     */
    static CommandProcessor processor;

    @BeforeAll
    static void startEquinoxWithGogo() throws Exception {
        Map<String, String> config = new HashMap<String, String>();
        // Keeping storage under the temp folder and cleaning it on first init means no bundle
        // cache from an earlier run leaks into the wiring.
        config.put("org.osgi.framework.storage", dir.resolve("storage").toString());
        config.put("org.osgi.framework.storage.clean", "onFirstInit");
        // the test calls the CommandProcessor through the API it was compiled with
        config.put("org.osgi.framework.system.packages.extra", "org.apache.felix.service.command;version=1.0.0");
        // Takes the first FrameworkFactory found on the test class path; next() throws if none is
        // there.
        framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
        // The bundle context used below is only available once the framework has been initialised,
        // which start does.
        framework.start();
        BundleContext context = framework.getBundleContext();

        // Installs whichever jar holds the CommandProcessor class and starts it, so the processor
        // service fetched at the end gets registered.
        context.installBundle(CommandProcessor.class.getProtectionDomain().getCodeSource().getLocation().toString()).start();
        // The reference: prefix makes the framework use target/classes in place instead of copying
        // it, so this bundle runs on the freshly built classes.
        context.installBundle("reference:" + new File("target/classes").toURI()).start();
        // Both split bundles export the same package and version, so nothing in the version lets
        // the resolver tell them apart.
        install(context, "split.a", "Export-Package", "test.split;version=1.0.0");
        install(context, "split.b", "Export-Package", "test.split;version=1.0.0");
        // The bundle-symbolic-name matching attribute pins each user to one exporter, which is
        // what makes the imports of test.split split across two bundles.
        install(context, "user.a", "Import-Package",
                "test.split;bundle-symbolic-name=split.a,test.absent;resolution:=optional");
        install(context, "user.b", "Import-Package", "test.split;bundle-symbolic-name=split.b");
        install(context, "self", "Export-Package", "test.self", "Import-Package",
                "test.self;resolution:=optional,test.split;version=\"[2,3)\";resolution:=optional");
        // Only the javax.xml.parsers export collides with the system bundle; test.unused stays a
        // single export imported by nobody.
        install(context, "unused", "Export-Package", "test.unused,javax.xml.parsers");
        // resolveBundles(null) tries every unresolved bundle and returns true only if all
        // resolved; asserting it here stops the tests from running against partial wiring.
        assertTrue(framework.adapt(FrameworkWiring.class).resolveBundles(null));

        processor = context.getService(context.getServiceReference(CommandProcessor.class));
    }

    /**
     * headers holds name and value pairs in turn; an odd count would index past the end. The
     * bundle is only installed; resolution happens in startEquinoxWithGogo.
     */
    private static void install(BundleContext context, String name, String... headers) throws Exception {
        Manifest manifest = new Manifest();
        Attributes attributes = manifest.getMainAttributes();
        attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // Bundle-ManifestVersion 2 is what lets the framework honour the symbolic name, matching
        // attributes and resolution:=optional directives used here.
        attributes.putValue("Bundle-ManifestVersion", "2");
        attributes.putValue("Bundle-SymbolicName", name);
        for (int i = 0; i < headers.length; i += 2) {
            attributes.putValue(headers[i], headers[i + 1]);
        }
        // The body is empty on purpose: opening the stream writes the manifest, and closing it
        // finishes a jar with no other entries.
        try (OutputStream out = new JarOutputStream(new FileOutputStream(dir.resolve(name + ".jar").toFile()), manifest)) {
        }
        // The location is the jar's file URI, the same string location returns for the assertions.
        context.installBundle(location(name));
    }

    @AfterAll
    static void stopEquinox() throws Exception {
        framework.stop();
        // stop is asynchronous, so this waits up to ten seconds for the framework to release its
        // storage before the temp folder goes.
        framework.waitForStop(10000);
    }

    /**
     * Must match the string install passes to installBundle, since the commands print bundles by
     * their location.
     */
    private static String location(String name) {
        return dir.resolve(name + ".jar").toUri().toString();
    }

    /**
     * Runs the command through Gogo and returns what it printed to System.out,
     * which Gogo hands to the session's stream while the command runs.
     */
    private static String run(String command) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush is on, and both output and error streams go to this one buffer.
        PrintStream print = new PrintStream(out, true, "UTF-8");
        // The empty input stream gives a command nothing to read.
        CommandSession session = processor.createSession(new ByteArrayInputStream(new byte[0]), print, print);
        try {
            session.execute(command);
        } finally {
            // Closing in finally releases the session even when the command throws.
            session.close();
        }
        // Line ends are normalised so the "\n" expectations hold where println writes "\r\n".
        return out.toString("UTF-8").replace("\r\n", "\n");
    }

    @Test
    void reportSplitPackages() throws Exception {
        String output = run("reportSplitPackages");
        // The header ends with a space before the line break.
        assertTrue(output.contains("Package: 'test.split;version=1.0.0' is exported by these bundles: \n"), output);
        assertTrue(output.contains("\t" + location("split.a") + "\n"), output);
        assertTrue(output.contains("\t" + location("split.b") + "\n"), output);
        // test.unused has a single exporter, so it is not a split package.
        assertFalse(output.contains("test.unused"), output);
    }

    @Test
    void reportPackagesExportedMultipleTimes() throws Exception {
        String output = run("reportPackagesExportedMultipleTimes");
        assertTrue(output.contains("Package: 'test.split' is exported by these bundles: "), output);
        assertTrue(output.contains("By: " + location("split.a")), output);
        assertTrue(output.contains("Package: 'javax.xml.parsers' is exported by these bundles: "), output);
        assertFalse(output.contains("test.unused"), output);

        // This variant keeps only duplicates that include the system bundle, which is why
        // test.split drops out.
        output = run("reportPackagesExportedMultipleTimesInvolvingSystemBundle");
        assertTrue(output.contains("Package: 'javax.xml.parsers' is exported by these bundles: "), output);
        assertTrue(output.contains("By: System Bundle"), output);
        assertTrue(output.contains("By: " + location("unused")), output);
        assertFalse(output.contains("test.split"), output);
    }

    @Test
    void reportPackagesExportedMultipleTimesWhereImportsAreSplit() throws Exception {
        String output = run("reportPackagesExportedMultipleTimesWhereImportsAreSplit");
        assertTrue(output.contains("Package: 'test.split' is imported by these bundles: "), output);
        // Each import shows the exporter on a from line and the importing bundle on a tab-indented
        // to line.
        assertTrue(output.contains("from: " + location("split.a") + "\n\t\tto: " + location("user.a") + "\n"), output);
        assertTrue(output.contains("from: " + location("split.b") + "\n\t\tto: " + location("user.b") + "\n"), output);
        // a package with one exporter is not listed
        assertFalse(output.contains("'org.osgi.framework'"), output);
    }

    @Test
    void reportUnresolvedOptionalDependencies() throws Exception {
        String output = run("reportUnresolvedOptionalDependencies");
        assertTrue(output.contains("Bundle: " + location("user.a") + "\n\ttest.absent;resolution:=\"optional\"\n"), output);
        // These two lines come from self, whose unresolved optional imports are listed with
        // directives quoted.
        assertTrue(output.contains("\ttest.self;resolution:=\"optional\"\n"), output);
        assertTrue(output.contains("\ttest.split;version=\"[2,3)\";resolution:=\"optional\"\n"), output);
        assertFalse(output.contains(location("user.b")), output);
    }

    @Test
    void reportUnresolvedOptionalDependenciesWhereThePackageIsAvailable() throws Exception {
        String output = run("reportUnresolvedOptionalDependenciesWhereThePackageIsAvailable");
        // The 1.0.0 exports are listed as available even though they lie outside the requested
        // range [2,3).
        assertTrue(output.contains("Bundle: " + location("self") + "\n\ttest.split;version=\"[2,3)\";resolution:=\"optional\""
                + " which is available from these Bundles:\n"), output);
        assertTrue(output.contains("By: " + location("split.b")), output);
        // self serves its own import; nobody exports test.absent
        assertFalse(output.contains("test.self"), output);
        assertFalse(output.contains("test.absent"), output);
    }

    @Test
    void reportDependenciesForAllBundles() throws Exception {
        String output = run("reportDependenciesForAllBundles");
        // Matches a dependency line indented by two spaces, one or more padding spaces before "--
        // ", and the blank line that closes the bundle's block.
        assertTrue(Pattern.compile("Bundle: " + Pattern.quote(location("user.a")) + "\n  test\\.split;version=1\\.0\\.0 +-- "
                + Pattern.quote(location("split.a")) + "\n\n").matcher(output).find(), output);
        assertTrue(output.contains("Bundle: " + location("unused") + "\n\n"), output);
        // The system bundle's version of org.osgi.framework depends on the framework used, so any
        // digits and dots are accepted.
        assertTrue(Pattern.compile("\n  org\\.osgi\\.framework;version=[0-9.]+ +-- System Bundle\n").matcher(output).find(), output);
    }

    @Test
    void reportUnusedBundles() throws Exception {
        String output = run("reportUnusedBundles");
        for (String name : new String[] { "unused", "user.a", "user.b", "self" }) {
            assertTrue(output.contains(location(name) + "\n"), output);
        }
        // split.a and split.b provide wires; Gogo and this bundle have activators
        assertEquals(4, output.split("\n").length - 2, output);
    }
}
