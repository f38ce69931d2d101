/*
 * Stand-in for the portal server's (MWS) container configuration: the volumes that hold its data and its applications.
 */
package com.talrero.portal.system;

import java.nio.file.Path;

public class ContainerConfig {
    private volatile Path dataVolume;
    private volatile Path appsVolume;

    /** @return the data volume, or null when none is set */
    public Path getDataVolume() {
        return dataVolume;
    }

    public void setDataVolume(Path dataVolume) {
        this.dataVolume = dataVolume;
    }

    /** @return the applications volume, or null when none is set */
    public Path getAppsVolume() {
        return appsVolume;
    }

    public void setAppsVolume(Path appsVolume) {
        this.appsVolume = appsVolume;
    }
}
