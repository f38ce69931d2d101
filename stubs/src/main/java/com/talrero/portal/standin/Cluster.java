/*
 * Stand-in for the portal server's (MWS) cluster: its configuration, in memory. A thing of xtype "cluster" gives it:
 * its "frontEndUrl" and "frontEndSecureUrl" (optional) properties the front end, its "server" property the name of
 * the server this portal runs on, its "server" children the servers (see ClusterServer) and its "partition" children
 * the partitions (each with its "frontEndUrl"). Servers are added, edited and removed in memory; persisting the
 * configuration keeps a copy of the servers' settings, and a partition counts the servers of that copy whose
 * "partition" setting names it, as they stood when the partitions were last reloaded.
 */
package com.talrero.portal.standin;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.cluster.IClusterPartitionProvider;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.IPartition;
import com.talrero.portal.system.cluster.IServer;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cluster implements IClusterProvider, IClusterPartitionProvider {
    private final URL frontEndUrl;
    private final URL frontEndSecureUrl;
    private final List<IServer> servers = new CopyOnWriteArrayList<IServer>();
    private final Map<String, URL> partitionUrls = new LinkedHashMap<String, URL>();
    private ClusterServer server;
    private volatile List<Map<String, String>> persisted = new ArrayList<Map<String, String>>();
    private volatile List<IPartition> partitions = new ArrayList<IPartition>();

    /**
     * @param config the "cluster" thing of the store
     */
    public Cluster(Thing config) throws MalformedURLException {
        Map<String, Object> properties = config.getProperties();
        frontEndUrl = new URL((String) properties.get("frontEndUrl"));
        frontEndSecureUrl = properties.containsKey("frontEndSecureUrl")
                ? new URL((String) properties.get("frontEndSecureUrl")) : null;
        for (Thing child : Store.instance().children(config)) {
            if ("server".equals(child.getXType())) {
                ClusterServer s = new ClusterServer(this, child);
                servers.add(s);
                server = child.getName().equals(properties.get("server")) ? s : server;
            } else if ("partition".equals(child.getXType())) {
                partitionUrls.put(child.getName(), new URL((String) child.getProperties().get("frontEndUrl")));
            }
        }
        persistConfigFile(true);
        reloadClusterPartitionProvider();
    }

    public URL getFrontEndUrl() {
        return frontEndUrl;
    }

    public URL getFrontEndSecureUrl() {
        return frontEndSecureUrl;
    }

    public String getContextPath() {
        return frontEndUrl.getPath().replaceFirst("/$", "");
    }

    public IServer getServer() {
        return server;
    }

    public Collection<IServer> getServers() {
        return servers;
    }

    /**
     * @return a new running server in the first partition
     */
    public IServer createServer() {
        ClusterServer s = new ClusterServer(this, null);
        s.setPartition(partitionUrls.isEmpty() ? null : partitionUrls.keySet().iterator().next());
        return s;
    }

    public void addServer(IServer s) {
        servers.add(s);
    }

    public void removeServer(IServer s) {
        servers.remove(s);
    }

    /**
     * @throws PortalException when a server has no name or the name of another, no HTTP host or an HTTP port out of
     *                         1..65535
     */
    public void validateConfiguration() throws PortalException {
        Set<String> names = new HashSet<String>();
        for (IServer s : servers) {
            String name = s.getServerName();
            if (name == null || name.isEmpty() || !names.add(name)) {
                throw new PortalException("A server has no name, or the name of another: " + name);
            } else if (s.getHttpHost() == null || s.getHttpHost().isEmpty()) {
                throw new PortalException("Server " + name + " has no HTTP host");
            } else if (s.getHttpPort() < 1 || s.getHttpPort() > 65535) {
                throw new PortalException("Server " + name + " has no valid HTTP port: " + s.getHttpPort());
            }
        }
    }

    /**
     * Keeps a copy of the servers' settings as the written configuration (whatever force says).
     */
    public void persistConfigFile(boolean force) {
        List<Map<String, String>> copy = new ArrayList<Map<String, String>>();
        for (IServer s : servers) {
            copy.add(((ClusterServer) s).settings());
        }
        persisted = copy;
    }

    public IClusterPartitionProvider getClusterPartitionProvider() {
        return this;
    }

    public void reloadClusterPartitionProvider() {
        List<IPartition> reloaded = new ArrayList<IPartition>();
        for (Map.Entry<String, URL> p : partitionUrls.entrySet()) {
            int count = 0;
            for (Map<String, String> s : persisted) {
                count += p.getKey().equals(s.get("partition")) ? 1 : 0;
            }
            reloaded.add(new Partition(p.getKey(), p.getValue(), count));
        }
        partitions = reloaded;
    }

    public Collection<IPartition> getPartitions() {
        return partitions;
    }

    public IPartition createPartition() {
        return new Partition(null, null, 0);
    }

    private static class Partition implements IPartition {
        private final String name;
        private final URL url;
        private final int count;

        Partition(String name, URL url, int count) {
            this.name = name;
            this.url = url;
            this.count = count;
        }

        public String getPartitionName() {
            return name;
        }

        public URL getFrontEndURL() {
            return url;
        }

        public int getNumberServers() {
            return count;
        }
    }
}
