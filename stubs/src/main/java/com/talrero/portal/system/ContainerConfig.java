/*
 * Stand-in for the portal server's (MWS) container configuration: the volumes that hold its data and its applications.
 */
package com.talrero.portal.system;

import java.nio.file.Path;

public class ContainerConfig {
    /** @return null: the stand-in runs outside a container */
    public Path getDataVolume() {
        return null;
    }

    /** @return null: the stand-in runs outside a container */
    public Path getAppsVolume() {
        return null;
    }
}
