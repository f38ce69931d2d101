/*
 * Stand-in for the portal server (MWS) API: the cluster the portal server runs in: its front-end URLs, its servers
 * and partitions, and the configuration that holds them.
 */
package com.talrero.portal.system.cluster;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IComponent;

import java.net.URL;
import java.util.Collection;

public interface IClusterProvider extends IComponent {
    URL getFrontEndUrl();

    /**
     * @return the front-end URL of secure (https) requests, or null when there is none
     */
    URL getFrontEndSecureUrl();

    /**
     * @return the path of the front-end URL, without a trailing slash ("" at the root)
     */
    String getContextPath();

    /**
     * @return the server this portal runs on
     */
    IServer getServer();

    /**
     * @return the servers of the configuration, as edited so far
     */
    Collection<IServer> getServers();

    /**
     * @return a new server, not yet in the configuration
     */
    IServer createServer();

    void addServer(IServer server) throws PortalException;

    void removeServer(IServer server) throws PortalException;

    /**
     * @throws PortalException when the configuration's servers cannot make a cluster
     */
    void validateConfiguration() throws PortalException;

    /**
     * Writes the configuration as edited so far.
     */
    void persistConfigFile(boolean force) throws PortalException;

    IClusterPartitionProvider getClusterPartitionProvider();

    /**
     * Reads the partitions anew from the written configuration.
     */
    void reloadClusterPartitionProvider() throws PortalException;

    Collection<IPartition> getPartitions();
}
