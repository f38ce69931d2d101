/*
 * Stand-in for the portal server (MWS) API: the partitions of the cluster's configuration.
 */
package com.talrero.portal.system.cluster;

public interface IClusterPartitionProvider {
    /**
     * @return a new partition, not yet in the configuration
     */
    IPartition createPartition();
}
