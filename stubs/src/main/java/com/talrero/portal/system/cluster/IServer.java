/*
 * Stand-in for the portal server (MWS) API: a server of the portal's cluster.
 */
package com.talrero.portal.system.cluster;

public interface IServer {
    /** @return why the server is in maintenance, or null */
    String getMaintenanceReason();
}
