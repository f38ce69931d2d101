package com.talrero.caf.faces.example;

import com.talrero.caf.faces.bean.ClusterInfoBean;
import com.talrero.caf.faces.data.portal.system.ClusterPartitionsTableContentProvider;
import com.talrero.caf.faces.data.portal.system.ClusterServersTableContentProvider;

import java.util.ArrayList;
import java.util.List;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;

/**
 * The bean of the example's cluster page: the cluster's front-end URLs, and the rows of its servers and partitions
 * tables as a table reads them, row by row.
 */
@ManagedBean(name = "cluster")
@RequestScoped
public class ClusterPage {
    private final ClusterInfoBean info = new ClusterInfoBean();
    /**
     * Built at most once per request, since the bean is request scoped.
     */
    private List<String> servers;

    public ClusterInfoBean getInfo() {
        return info;
    }

    /**
     * @return a row per server: name|online|sessions|active users|URL
     */
    public List<String> getServers() {
        if (servers == null) {
            ClusterServersTableContentProvider table = new ClusterServersTableContentProvider();
            servers = new ArrayList<String>();
            for (int i = 0; i < table.getRowCount(); i++) {
                // The row getters below read the current row, so the index must be set before they
                // are called.
                table.setRowIndex(i);
                servers.add(table.getRowId() + "|" + table.isServerOnline() + "|" + table.getServerNumberOfSessions()
                        + "|" + table.getServerNumberOfActiveUsers() + "|" + table.getServerURL());
            }
        }
        return servers;
    }

    /**
     * @return a row per partition: name|front-end URL|number of servers
     */
    public List<String> getPartitions() throws Exception {
        // Unlike getServers, this builds a new table and list on every call.
        ClusterPartitionsTableContentProvider table = new ClusterPartitionsTableContentProvider();
        List<String> partitions = new ArrayList<String>();
        for (int i = 0; i < table.getRowCount(); i++) {
            table.setRowIndex(i);
            partitions.add(table.getRowId() + "|" + table.getPartitionURL() + "|" + table.getNumberServersOnPartition());
        }
        return partitions;
    }
}
