/*
 * Stand-in for the portal server (MWS) API: a partition of the cluster (a group of its servers with their own front
 * end).
 */
package com.talrero.portal.system.cluster;

import java.net.URL;

public interface IPartition {
    String getPartitionName();

    URL getFrontEndURL() throws Exception;

    int getNumberServers();
}
