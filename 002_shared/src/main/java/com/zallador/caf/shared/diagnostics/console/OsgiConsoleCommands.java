/*
 * Prints diagnostic reports about the running OSGi framework's bundles and package wiring to
 * standard output. Each public report gets the bundle context through the bundle that loaded this
 * class and walks every installed bundle. It adapts each bundle to its BundleWiring and collects
 * package capabilities or wires into maps, mostly TreeMaps, so the output comes out sorted. No
 * state is kept between calls, so the reports can run in any order. Several reports store
 * shortened locations after a 'By: ' or 'from: ' marker and later cut them back out of those
 * strings to compare exporters.
 */
package com.zallador.caf.shared.diagnostics.console;

import com.talrero.caf.common.StringTools;

import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.osgi.util.ManifestElement;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;
import org.osgi.framework.wiring.BundleCapability;
import org.osgi.framework.wiring.BundleRevision;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;

/**
 * Diagnostic commands for the console of the OSGi framework. Each command
 * writes its report to standard output.
 * 
 * <pre>
 * public void reportDependenciesForAllBundles()
 * 
 * public void reportUnusedBundles()
 * 
 * public void reportPackagesExportedMultipleTimes()
 * 
 * public void reportPackagesExportedMultipleTimesInvolvingSystemBundle()
 * 
 * public void reportPackagesExportedMultipleTimesWhereImportsAreSplit()
 * 
 * public void reportSplitPackages()
 * 
 * public void reportUnresolvedOptionalDependencies()
 * 
 * public void reportUnresolvedOptionalDependenciesWhereThePackageIsAvailable()
 * </pre>
 */
public class OsgiConsoleCommands {

    /**
     * Shortens a bundle location for display and for use as a key, removing known prefixes in this
     * order. Example: 'initial@reference:file:../../common/runtime/a.jar' loses its 18-character
     * first prefix, then 'file:../../' (11 characters), giving 'common/runtime/a.jar'. A location
     * starting 'reference:file:' loses 10 characters and reaches the same third check. Because
     * reports key sets and maps on this text, two bundles whose shortened locations match are
     * treated as one.
     */
    private String bundleLocation(Bundle bundle) {
        String location = bundle.getLocation();
        if (location.startsWith("initial@reference:")) {
            location = location.substring(18);
        }
        if (location.startsWith("reference:")) {
            location = location.substring(10);
        }
        if (location.startsWith("file:../../common/runtime/")) {
            location = location.substring(11);
        }
        return location;
    }

    /**
     * Reports each package, with its version, that is exported by more than
     * one bundle, together with the locations of the exporting bundles.
     */
    public void reportSplitPackages() {

        // Keys combine package and version, e.g. 'p;version=1.0.0'. The same package exported at
        // two different versions therefore lands under two keys and is not reported here; only a
        // package-version pair offered from two or more locations qualifies. The TreeMap keeps the
        // report sorted by key.
        Map<String, Set<String>> packagesMap = new TreeMap<String, Set<String>>();
        // FrameworkUtil.getBundle returns null when this class was not loaded from a bundle, so
        // these reports need to run inside the framework.
        BundleContext bundleContext = FrameworkUtil.getBundle(OsgiConsoleCommands.class).getBundleContext();

        Bundle[] bundles = bundleContext.getBundles();
        for (Bundle bundle : bundles) {

            // adapt yields null when the bundle has no current wiring, such as an unresolved
            // bundle, and such bundles contribute nothing.
            BundleWiring wiring = (BundleWiring) bundle.adapt(BundleWiring.class);
            if (wiring != null) {
                List<BundleCapability> capabilities = wiring.getCapabilities("osgi.wiring.package"); //$NON-NLS-1$
                for (BundleCapability bundleCapability : capabilities) {
                    String exportedPackage = (String) bundleCapability.getAttributes().get("osgi.wiring.package");
                    // The version attribute is cast to Version, so this expects every package
                    // capability to carry it in that type.
                    String exportedVersion = ((Version) bundleCapability.getAttributes().get("version")).toString();
                    String name = String.format("%s;version=%s", exportedPackage, exportedVersion); //$NON-NLS-1$
                    Set<String> set = packagesMap.get(name);
                    if (set == null) {
                        set = new HashSet<String>();
                        packagesMap.put(name, set);
                    }
                    // A HashSet of shortened locations counts each exporter once, so repeated
                    // capabilities from one bundle do not make a package look split.
                    set.add(bundleLocation(bundle));
                }
            }
        }

        System.out.println("Split Package Report");
        System.out.println("====================");
        int count = 0;
        Set<Entry<String, Set<String>>> entrySet = packagesMap.entrySet();
        for (Entry<String, Set<String>> entry : entrySet) {
            if (entry.getValue().size() > 1) {
                System.out.println("Package: '" + entry.getKey() + "' is exported by these bundles: ");
                System.out.print("\t");
                System.out.println(StringTools.toString(entry.getValue(), "\r\n\t"));
                count++;
            }
        }
        // count holds the number of packages printed; zero means the [ NONE ] placeholder is shown
        // instead.
        if (count == 0) {
            System.out.println("\t[ NONE ]");
        }
    }

    /**
     * Looks only at provided package wires, so an export counts only once some bundle is actually
     * wired to it. Data is nested three levels: package name, then a 'version=V from: L' key for
     * each exporter, then the set of 'to: R' importer locations. A package is printed when its
     * wired exports come from two or more different locations.
     */
    public void reportPackagesExportedMultipleTimesWhereImportsAreSplit() {

        Map<String, Map<String, Set<String>>> packagesMap = new TreeMap<String, Map<String, Set<String>>>();
        BundleContext bundleContext = FrameworkUtil.getBundle(OsgiConsoleCommands.class).getBundleContext();

        Bundle[] bundles = bundleContext.getBundles();
        for (Bundle bundle : bundles) {

            BundleWiring wiring = (BundleWiring) bundle.adapt(BundleWiring.class);
            if (wiring != null) {
                List<BundleWire> providedWires = wiring.getProvidedWires("osgi.wiring.package"); //$NON-NLS-1$
                for (BundleWire bundleWire : providedWires) {
                    String exportedPackage = (String) bundleWire.getCapability().getAttributes().get("osgi.wiring.package");
                    String exportedVersion = ((Version) bundleWire.getCapability().getAttributes().get("version")).toString();
                    // Version and exporter share one key, so one exporter offering two wired
                    // versions yields two keys, which are later found to have the same provider.
                    String key = String.format("version=%s from: %s", exportedVersion, bundleLocation(bundle));
                    Map<String, Set<String>> map = packagesMap.get(exportedPackage);
                    // set stays null for a package seen for the first time, so the check below
                    // creates the inner set for both a new package and a new exporter key.
                    Set<String> set = null;
                    if (map == null) {
                        map = new HashMap<String, Set<String>>();
                        packagesMap.put(exportedPackage, map);
                    } else {
                        set = map.get(key);
                    }
                    if (set == null) {
                        set = new HashSet<String>();
                        map.put(key, set);
                    }
                    BundleRevision requirer = bundleWire.getRequirer();
                    set.add("to: " + bundleLocation(requirer.getBundle()));
                }
            }
        }

        System.out.println("Packages Exported Multiple Times Where Imports Are Split Report");
        System.out.println("===============================================================");
        int count = 0;
        Set<Entry<String, Map<String, Set<String>>>> entrySet = packagesMap.entrySet();
        for (Entry<String, Map<String, Set<String>>> entry : entrySet) {
            Map<String, Set<String>> value = entry.getValue();
            // A single key means one wired version from one exporter, which never needs a report.
            if (value.size() > 1) {
                Set<Entry<String, Set<String>>> entrySet2 = value.entrySet();

                // If only One Provider for All Import Uses - this is Ok
                // Otherwise - Not Ok - Report
                String key, provider, provider2;
                Iterator<Entry<String, Set<String>>> iterator = entrySet2.iterator();
                boolean sameProvider = true;
                // Everything after 'from: ' (6 characters) is the exporter location, e.g.
                // 'version=1.0.0 from: a.jar' gives 'a.jar'. Every other key is compared with the
                // first, so a package wired at several versions from one location stays
                // unreported. The inner map is a HashMap, so which key comes first is arbitrary,
                // but that does not change the outcome.
                key = iterator.next().getKey();
                provider = key.substring(key.indexOf("from: ") + 6);
                while (iterator.hasNext()) {
                    key = iterator.next().getKey();
                    provider2 = key.substring(key.indexOf("from: ") + 6);
                    if (!provider.equals(provider2)) {
                        sameProvider = false;
                    }
                }

                if (!sameProvider) {
                    System.out.println(String.format("Package: '%s' is imported by these bundles: ", entry.getKey()));
                    // Lists each exporter key followed by the importers wired to it, in HashMap
                    // order rather than sorted.
                    for (Entry<String, Set<String>> entry2 : entrySet2) {
                        System.out.println(String.format("\t%s", entry2.getKey()));
                        System.out.print("\t\t");
                        System.out.println(StringTools.toString(entry2.getValue(), "\r\n\t\t"));
                    }
                    // count counts packages, not exporter keys.
                    count++;
                }
            }
        }
        if (count == 0) {
            System.out.println("\t[ NONE ]");
        }
    }

    /**
     * Groups exports by package name only, so different versions of one package share a set. A
     * package is printed when it has more than one entry and at least one entry's provider
     * location starts with 'System Bundle', the location the framework gives its system bundle.
     */
    public void reportPackagesExportedMultipleTimesInvolvingSystemBundle() {
        Map<String, Set<String>> packagesMap = new TreeMap<String, Set<String>>();
        BundleContext bundleContext = FrameworkUtil.getBundle(OsgiConsoleCommands.class).getBundleContext();

        Bundle[] bundles = bundleContext.getBundles();
        for (Bundle bundle : bundles) {

            BundleWiring wiring = (BundleWiring) bundle.adapt(BundleWiring.class);
            if (wiring != null) {
                List<BundleCapability> capabilities = wiring.getCapabilities("osgi.wiring.package"); //$NON-NLS-1$
                for (BundleCapability bundleCapability : capabilities) {
                    String exportedPackage = (String) bundleCapability.getAttributes().get("osgi.wiring.package");
                    String exportedVersion = ((Version) bundleCapability.getAttributes().get("version")).toString();
                    Set<String> set = packagesMap.get(exportedPackage);
                    if (set == null) {
                        set = new HashSet<String>();
                        packagesMap.put(exportedPackage, set);
                    }
                    // The version is padded to 20 characters so the 'By:' columns align. Because
                    // each entry holds both version and location, one bundle exporting two
                    // versions gives two entries and passes the size check on its own.
                    String bundlename = String.format("version=%-20s By: %s", exportedVersion, bundleLocation(bundle));
                    set.add(bundlename);
                }
            }
        }

        System.out.println("Packages Exported Multiple Times Where The System Bundle Is A Provider");
        System.out.println("======================================================================");
        int count = 0;
        Set<Entry<String, Set<String>>> entrySet = packagesMap.entrySet();
        for (Entry<String, Set<String>> entry : entrySet) {
            Set<String> value = entry.getValue();
            if (value.size() > 1) {
                String key, provider;
                Iterator<String> iterator = entry.getValue().iterator();
                boolean exportedBySystemBundle = false;
                // Scans all entries; one from the system bundle is enough. bundleLocation leaves
                // 'System Bundle' unchanged, since none of its prefixes match.
                while (iterator.hasNext()) {
                    key = iterator.next();
                    provider = key.substring(key.indexOf("By: ") + 4);
                    if (provider.startsWith("System Bundle")) {
                        exportedBySystemBundle = true;
                    }
                }

                if (exportedBySystemBundle) {
                    System.out.println("Package: '" + entry.getKey() + "' is exported by these bundles: ");
                    System.out.print("\t");
                    System.out.println(StringTools.toString(value, "\r\n\t"));
                    count++;
                }
            }
        }
        if (count == 0) {
            System.out.println("\t[ NONE ]");
        }
    }

    /**
     * Uses the same grouping as the system-bundle report, but the filter asks only that at least
     * two distinct exporter locations appear. Example: entries 'version=1.0 By: a.jar' and
     * 'version=2.0 By: a.jar' come from one bundle and are skipped, while adding 'version=1.0 By:
     * b.jar' makes the package print.
     */
    public void reportPackagesExportedMultipleTimes() {

        Map<String, Set<String>> packagesMap = new TreeMap<String, Set<String>>();
        BundleContext bundleContext = FrameworkUtil.getBundle(OsgiConsoleCommands.class).getBundleContext();

        Bundle[] bundles = bundleContext.getBundles();
        for (Bundle bundle : bundles) {

            BundleWiring wiring = (BundleWiring) bundle.adapt(BundleWiring.class);
            if (wiring != null) {
                List<BundleCapability> capabilities = wiring.getCapabilities("osgi.wiring.package"); //$NON-NLS-1$
                for (BundleCapability bundleCapability : capabilities) {
                    String exportedPackage = (String) bundleCapability.getAttributes().get("osgi.wiring.package");
                    String exportedVersion = ((Version) bundleCapability.getAttributes().get("version")).toString();
                    Set<String> set = packagesMap.get(exportedPackage);
                    if (set == null) {
                        set = new HashSet<String>();
                        packagesMap.put(exportedPackage, set);
                    }
                    String bundlename = String.format("version=%-20s By: %s", exportedVersion, bundleLocation(bundle));
                    set.add(bundlename);
                }
            }
        }

        System.out.println("Packages Exported Multiple Times Report");
        System.out.println("=======================================");
        int count = 0;
        Set<Entry<String, Set<String>>> entrySet = packagesMap.entrySet();
        for (Entry<String, Set<String>> entry : entrySet) {
            Set<String> value = entry.getValue();
            if (value.size() > 1) {
                String key, provider, provider2;
                Iterator<String> iterator = entry.getValue().iterator();
                boolean sameProvider = true;
                key = iterator.next();
                // 'By: ' is 4 characters, so the substring is the location alone; each remaining
                // entry is checked against the first.
                provider = key.substring(key.indexOf("By: ") + 4);
                while (iterator.hasNext()) {
                    key = iterator.next();
                    provider2 = key.substring(key.indexOf("By: ") + 4);
                    if (!provider.equals(provider2)) {
                        sameProvider = false;
                    }
                }

                if (!sameProvider) {
                    System.out.println("Package: '" + entry.getKey() + "' is exported by these bundles: ");
                    System.out.print("\t");
                    System.out.println(StringTools.toString(value, "\r\n\t"));
                    count++;
                }
            }
        }
        if (count == 0) {
            System.out.println("\t[ NONE ]");
        }
    }

    public void reportUnresolvedOptionalDependenciesWhereThePackageIsAvailable() {
        reportUnresolvedOptionalDependencies(true);
    }

    public void reportUnresolvedOptionalDependencies() {
        reportUnresolvedOptionalDependencies(false);
    }

    /**
     * With checkAvailable, this first builds a map from package name to 'version By: location'
     * entries for every export of non-fragment bundles. It then reports only optional imports that
     * are unwired yet exported somewhere. Without checkAvailable, every unwired optional import is
     * printed. Output groups imports under one 'Bundle:' line per bundle, and count counts
     * bundles.
     */
    private void reportUnresolvedOptionalDependencies(boolean checkAvailable) {
        BundleContext bundleContext = FrameworkUtil.getBundle(OsgiConsoleCommands.class).getBundleContext();

        Bundle[] bundles = bundleContext.getBundles();

        Map<String, Set<String>> packagesMap = null;
        if (checkAvailable) {
            packagesMap = new HashMap<String, Set<String>>();
            for (Bundle bundle : bundles) {
                BundleWiring wiring = null;
                Dictionary<?, ?> headers = bundle.getHeaders();
                // Bundles carrying a Fragment-Host header are left out of the export map; only
                // bundles without it are adapted and read.
                Object object = headers.get("Fragment-Host");
                if (object == null) {
                    wiring = (BundleWiring) bundle.adapt(BundleWiring.class);
                    if (wiring != null) {
                        List<BundleCapability> capabilities = wiring.getCapabilities("osgi.wiring.package"); //$NON-NLS-1$
                        for (BundleCapability bundleCapability : capabilities) {
                            String exportedPackage = (String) bundleCapability.getAttributes().get("osgi.wiring.package");
                            String exportedVersion = ((Version) bundleCapability.getAttributes().get("version")).toString();
                            Set<String> set = packagesMap.get(exportedPackage);
                            if (set == null) {
                                set = new HashSet<String>();
                                packagesMap.put(exportedPackage, set);
                            }
                            String bundlename = String.format("version=%-20s By: %s", exportedVersion, bundleLocation(bundle));
                            set.add(bundlename);
                        }
                    }
                }
            }
        }

        System.out.println("Unresolved Optional Dependencies Report");
        System.out.println("=======================================");

        int count = 0;
        for (Bundle bundle : bundles) {
            Dictionary<?, ?> headers = bundle.getHeaders();
            Object importPackages = headers.get("Import-Package");
            // A missing Import-Package header gives null, which fails the instanceof test, so
            // bundles that import nothing are skipped.
            if (importPackages instanceof String) {
                BundleWiring wiring = null;
                Object object = headers.get("Fragment-Host");
                if (object != null) {
                    // If this is a fragment its wiring is the wiring of its
                    // Host (if available), it can be null
                    BundleWiring fragmentWiring = (BundleWiring) bundle.adapt(BundleWiring.class);
                    List<BundleWire> requiredWires = fragmentWiring != null
                            ? fragmentWiring.getRequiredWires("osgi.wiring.host") : null;
                    // Only the first host wire is followed, so for a fragment attached to several
                    // hosts only that host's package wires are checked. Any null on the way leaves
                    // wiring null, and the fragment is skipped.
                    if (requiredWires != null && requiredWires.size() > 0) {
                        BundleWire bundleWire = requiredWires.get(0);
                        BundleRevision provider = bundleWire.getProvider();
                        if (provider != null) {
                            Bundle hostBundle = provider.getBundle();
                            if (hostBundle != null) {
                                wiring = (BundleWiring) hostBundle.adapt(BundleWiring.class);
                            }
                        }
                    }
                } else {
                    wiring = (BundleWiring) bundle.adapt(BundleWiring.class);
                }
                if (wiring != null) {
                    // Holds the names of packages this bundle, or a fragment's host, is actually
                    // wired to; an optional import absent from this set did not resolve. For a
                    // fragment, a package wired to its host counts as resolved.
                    Set<String> importResolution = new HashSet<String>();

                    List<BundleWire> requiredWires = wiring.getRequiredWires("osgi.wiring.package");
                    if (requiredWires != null) {
                        for (BundleWire bundleWire : requiredWires) {
                            String importedPackage = (String) bundleWire.getCapability().getAttributes().get("osgi.wiring.package");
                            importResolution.add(importedPackage);
                        }
                    }

                    boolean reportedOne = false;

                    ManifestElement manifestElements[];
                    try {
                        // Parses the raw header into one element per import clause, keeping
                        // directives such as resolution.
                        manifestElements = ManifestElement.parseHeader("Import-Package", (String) importPackages);
                    } catch (BundleException e) {
                        // A parse failure prints the stack trace to standard error and returns
                        // from the whole report, so later bundles and the [ NONE ] line are not
                        // printed.
                        e.printStackTrace(System.err);
                        return;
                    }

                    for (ManifestElement manifestElement : manifestElements) {
                        // Is it an optional import?
                        String resolution = manifestElement.getDirective("resolution");
                        // Only clauses with resolution:=optional are examined; calling equals on
                        // the constant also copes with a null directive.
                        if ("optional".equals(resolution)) {
                            String packageName = manifestElement.getValue();
                            boolean match = false;
                            if (checkAvailable) {
                                // An import qualifies when it is unwired and some non-fragment
                                // bundle exports a package of that name, whatever the version.
                                if (!importResolution.contains(packageName) && packagesMap.containsKey(packageName)) {
                                    match = true;
                                }
                                // Does an availability check - if found in its
                                // own list then do not let it report if its
                                // name is also in its own exported list - if it
                                // did get a resolved then it might be listed as
                                // available
                                if (match) {
                                    // Suppresses the import when this bundle itself appears among
                                    // the exporters, matched by the 'By: ' suffix. Example: a.jar
                                    // imports p optionally and also exports p, so an entry ending
                                    // in 'By: a.jar' clears match.
                                    Set<String> set = packagesMap.get(packageName);
                                    for (String bundleText : set) {
                                        if (bundleText.endsWith("By: " + bundleLocation(bundle))) {
                                            match = false;
                                        }
                                    }
                                }
                            } else {
                                if (!importResolution.contains(packageName)) {
                                    match = true;
                                }
                            }
                            if (match) {
                                // The 'Bundle:' heading is printed once, before that bundle's
                                // first matching import, and count rises once per bundle.
                                if (!reportedOne) {
                                    System.out.println(String.format("Bundle: %s", bundleLocation(bundle)));
                                    reportedOne = true;
                                    count++;
                                }
                                if (checkAvailable) {
                                    // manifestElement.toString() prints the import clause; with
                                    // checkAvailable, the exporter entries from the availability
                                    // map follow.
                                    System.out.println(String.format("\t%s which is available from these Bundles:", manifestElement.toString()));
                                    System.out.println(String.format("\t\t%s", StringTools.toString(packagesMap.get(packageName), "\r\n\t\t")));
                                } else {
                                    System.out.println(String.format("\t%s", manifestElement.toString()));
                                }
                            }
                        }
                    }
                }
            }
        }
        if (count == 0) {
            System.out.println("\t[ NONE ]");
        }
    }


    /**
     * Prints every bundle, sorted by 'Bundle: location', followed by each package it is wired to
     * import, with that import's version and the location of the exporting bundle, sorted by
     * package. Bundles sharing a shortened location collapse into one TreeMap entry, and the last
     * one put wins.
     */
    public void reportDependenciesForAllBundles() {
        BundleContext bundleContext = FrameworkUtil.getBundle(OsgiConsoleCommands.class).getBundleContext();
        System.out.println("Dependencies For All Bundles Report");
        System.out.println("====================================");
        System.out.println("# The structure of this report is:");
        System.out.println("# Bundle: [bundle]");
        // The %-80s padding matches the format used for each import line below, so the '--'
        // columns align.
        System.out.println(String.format("#  %-80s  -- [Exported From]", "[Imported Package]"));
        System.out.println();
        Bundle[] bundles = bundleContext.getBundles();

        Map<String, Bundle> orderedBundles = new TreeMap<String, Bundle>();
        for (Bundle bundle : bundles) {
            String key = String.format("Bundle: %s", bundleLocation(bundle));
            orderedBundles.put(key, bundle);
        }
        Set<Entry<String, Bundle>> entrySet = orderedBundles.entrySet();
        for (Entry<String, Bundle> entry : entrySet) {
            Bundle bundle = entry.getValue();
            BundleWiring wiring = (BundleWiring) bundle.adapt(BundleWiring.class);

            System.out.println(entry.getKey());

            // Keyed by 'package;version=V' so imports print in name order; the value is the
            // provider's shortened location.
            Map<String, String> orderedImportResolution = new TreeMap<String, String>();
            // Unresolved bundles have no wiring
            List<BundleWire> requiredWires = wiring != null ? wiring.getRequiredWires("osgi.wiring.package") : null;
            if (requiredWires != null) {
                for (BundleWire bundleWire : requiredWires) {
                    String importedPackage = (String) bundleWire.getCapability().getAttributes().get("osgi.wiring.package");
                    String importVersion = ((Version) bundleWire.getCapability().getAttributes().get("version")).toString();
                    String name = String.format("%s;version=%s", importedPackage, importVersion);
                    BundleRevision provider = bundleWire.getProvider();
                    // getProvider gives the exporting revision; its bundle's location is shortened
                    // the same way as in the heading lines.
                    String bundlename = bundleLocation(provider.getBundle());
                    orderedImportResolution.put(name, bundlename);
                }
            }

            Set<Entry<String, String>> entrySet2 = orderedImportResolution.entrySet();
            for (Entry<String, String> entry2 : entrySet2) {
                System.out.println(String.format("  %-80s  -- %s", entry2.getKey(), entry2.getValue()));
            }

            // A blank line separates bundles, and an unresolved bundle prints its heading with no
            // import lines.
            System.out.println();
        }
    }

    /**
     * Prints the location of each bundle that looks unused after a chain of exclusions. Fragments,
     * bundles with a Bundle-Activator header, bundles with registered services, raw locations
     * containing '/deploy/' and unresolved bundles are all skipped. What remains is printed only
     * when no bundle is wired to its packages or requires it as a bundle. Bundles are visited in
     * 'Bundle: location' order, and this report has no [ NONE ] line.
     */
    public void reportUnusedBundles() {
        BundleContext bundleContext = FrameworkUtil.getBundle(OsgiConsoleCommands.class).getBundleContext();
        System.out.println("Potentially Unused Bundles Report");
        System.out.println("=================================");
        Bundle[] bundles = bundleContext.getBundles();

        Map<String, Bundle> orderedBundles = new TreeMap<String, Bundle>();
        for (Bundle bundle : bundles) {
            String key = String.format("Bundle: %s", bundleLocation(bundle));
            orderedBundles.put(key, bundle);
        }
        Set<Entry<String, Bundle>> entrySet = orderedBundles.entrySet();
        for (Entry<String, Bundle> entry : entrySet) {
            Bundle bundle = entry.getValue();

            Dictionary<?, ?> headers = bundle.getHeaders();
            Object object = headers.get("Fragment-Host");
            if (object != null) {
                // We consider fragments to be support Bundles - so let them be
                // considered used. If we warned about them not being used then
                // their host would almost certainly not be used (and then the
                // result might be really confusing
                continue;
            }
            object = headers.get("Bundle-Activator");
            if (object != null) {
                // A bundle activator is likely to start something - aka be used
                continue;
            }

            // If has registered Services it is likely to be used - assuming its
            // package is also being referenced by a consumer
            if (bundle.getRegisteredServices() != null) {
                // Bundle.getRegisteredServices returns null when the bundle has registered no
                // services, so this skip covers bundles with at least one registered service.
                continue;
            }

            // Uses the raw location, not the shortened one, when looking for '/deploy/'.
            if (bundle.getLocation().contains("/deploy/")) {
                // Do not report these, they were explicitly deployed
                continue;
            }

            // Now do package analysis
            BundleWiring wiring = (BundleWiring) bundle.adapt(BundleWiring.class);
            if (wiring == null) {
                // Unresolved bundles have no wiring to analyse
                continue;
            }
            // Package wires exist when another bundle imports one of this bundle's exports.
            List<BundleWire> providedWires = wiring.getProvidedWires("osgi.wiring.package");
            // Also as a sanity check - see if we missed anything importantant
            List<BundleWire> providedWires2 = wiring.getProvidedWires("osgi.wiring.bundle");
            // osgi.wiring.bundle wires come from other bundles' Require-Bundle headers; only a
            // bundle with neither kind of provided wire is printed.
            if (providedWires.isEmpty() && providedWires2.isEmpty()) {
                // Not serving any packages and not a required bundle itself,
                // can be considered not used
                System.out.println(bundleLocation(bundle));
            }
        }
    }

}
