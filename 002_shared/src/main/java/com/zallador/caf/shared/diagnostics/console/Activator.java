/*
 * Publishes one OsgiConsoleCommands object as an OSGi service whose properties tell the Gogo shell
 * which of its methods to offer as commands.
 */
package com.zallador.caf.shared.diagnostics.console;

import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Registers the {@link OsgiConsoleCommands} as a Gogo command service when
 * the bundle starts; the framework unregisters it when the bundle stops.
 */
public class Activator implements BundleActivator {

    public void start(BundleContext context) {
        Hashtable<String, Object> properties = new Hashtable<String, Object>();
        // Gogo exposes only the methods named in osgi.command.function, under this scope, so the
        // shell calls them as diag:reportSplitPackages and so on; a new public method needs its
        // name added to this array.
        properties.put("osgi.command.scope", "diag");
        properties.put("osgi.command.function", new String[] { "reportSplitPackages",
                "reportPackagesExportedMultipleTimes", "reportPackagesExportedMultipleTimesInvolvingSystemBundle",
                "reportPackagesExportedMultipleTimesWhereImportsAreSplit", "reportUnresolvedOptionalDependencies",
                "reportUnresolvedOptionalDependenciesWhereThePackageIsAvailable", "reportDependenciesForAllBundles",
                "reportUnusedBundles" });
        context.registerService(OsgiConsoleCommands.class, new OsgiConsoleCommands(), properties);
    }

    public void stop(BundleContext context) {
    }
}
