/*
 * Stand-in for the portal server (MWS) API: a server of the cluster.
 */
package com.talrero.portal.system.cluster;

import com.talrero.portal.PortalException;

public interface IServer {
    /** the kind of server: a portal server, or an integration server */
    enum ServerType {
        MWS, IS
    }

    String getServerName();

    ServerType getType();

    /**
     * @param refresh whether the state is to be read anew
     * @return whether the server takes part in the cluster
     */
    boolean isActive(boolean refresh);

    void setActive(boolean active) throws PortalException;

    String getHttpHost();

    void setHttpsHost(String host);

    int getHttpPort();

    int getHttpsPort();

    /**
     * @return the cluster roles the server has
     */
    String[] getAssignedRoles();

    /**
     * @return the version of the server's current start (a new one at each start)
     */
    String getStartupVersion();

    /**
     * @return why the server is down for maintenance, or null
     */
    String getMaintenanceReason();

    IClusterProvider getClusterProvider();
}
