/*
 * Stand-in for the portal server (MWS): a server of the cluster; it is in maintenance once a reason is set.
 */
package com.talrero.portal.standin;

import com.talrero.portal.system.cluster.IServer;

public class ClusterServer implements IServer {
    private volatile String maintenanceReason;

    public String getMaintenanceReason() {
        return maintenanceReason;
    }

    /** @param reason why the server is in maintenance, or null when it is not */
    public void setMaintenanceReason(String reason) {
        maintenanceReason = reason;
    }
}
