/*
 * Stand-in for the portal server (MWS): a server of the cluster. Its settings are the properties of its "server"
 * thing: the name, type (MWS, the default, or IS), httpHost, httpPort, httpsHost, httpsPort, roles (space-separated
 * cluster roles), partition and maintenanceReason. The stand-in runs no other servers, so it keeps their state here:
 * a server runs unless its "down" setting is true; each start gives it a new startup version;
 * its sessions are its "session" children (the "user" property names the user, "clientLocation" the host the user
 * came from), and it loses them when it restarts or shuts down. ClusterCommands runs the commands against it.
 */
package com.talrero.portal.standin;

import com.talrero.portal.bizPolicy.biz.system.IPingInfo;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.IServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class ClusterServer implements IServer {
    private static final AtomicLong STARTS = new AtomicLong();

    private final Cluster cluster;
    private final Map<String, String> settings = Collections.synchronizedMap(new HashMap<String, String>());
    private final List<IView> sessions = new CopyOnWriteArrayList<IView>();
    private volatile boolean active = true;
    private volatile boolean running;
    private volatile String startupVersion;

    /**
     * @param config the "server" thing, or null for a new server (running, with no settings)
     */
    ClusterServer(Cluster cluster, Thing config) {
        this.cluster = cluster;
        if (config != null) {
            config.getProperties().forEach((k, v) -> settings.put(k, v.toString()));
            settings.put("name", config.getName());
        }
        start(!Boolean.parseBoolean(settings.get("down")));
        for (Thing session : (config != null) ? Store.instance().children(config) : Collections.<Thing>emptyList()) {
            Map<String, Object> view = new HashMap<String, Object>();
            view.put("userID", Store.instance().byName("user", (String) session.getProperties().get("user"))
                    .getThingID());
            view.put("clientLocation", session.getProperties().get("clientLocation"));
            sessions.add(new View(session.getThingID(), view));
        }
    }

    public String getServerName() {
        return settings.get("name");
    }

    public void setServerName(String name) {
        settings.put("name", name);
    }

    public ServerType getType() {
        return ServerType.valueOf(settings.getOrDefault("type", "MWS"));
    }

    /**
     * @param refresh ignored: the state is held in memory
     */
    public boolean isActive(boolean refresh) {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getHttpHost() {
        return settings.get("httpHost");
    }

    public void setHttpHost(String host) {
        settings.put("httpHost", host);
    }

    public String getHttpsHost() {
        return settings.get("httpsHost");
    }

    public void setHttpsHost(String host) {
        settings.put("httpsHost", host);
    }

    public int getHttpPort() {
        return Integer.parseInt(settings.getOrDefault("httpPort", "0"));
    }

    public void setHttpPort(int port) {
        settings.put("httpPort", String.valueOf(port));
    }

    public int getHttpsPort() {
        return Integer.parseInt(settings.getOrDefault("httpsPort", "0"));
    }

    public void setPartition(String partition) {
        settings.put("partition", partition);
    }

    public String[] getAssignedRoles() {
        String roles = settings.getOrDefault("roles", "").trim();
        return roles.isEmpty() ? new String[0] : roles.split("\\s+");
    }

    public String getStartupVersion() {
        return startupVersion;
    }

    public String getMaintenanceReason() {
        return settings.get("maintenanceReason");
    }

    /** @param reason why the server is in maintenance, or null when it is not */
    public void setMaintenanceReason(String reason) {
        settings.put("maintenanceReason", reason);
    }

    public IClusterProvider getClusterProvider() {
        return cluster;
    }

    /** @return a copy of the settings */
    Map<String, String> settings() {
        return new HashMap<String, String>(settings);
    }

    boolean isRunning() {
        return running;
    }

    /** @return the views (userID, clientLocation) of the sessions the server holds */
    List<IView> getSessions() {
        return new ArrayList<IView>(sessions);
    }

    /** @return what the server answers to a ping now */
    IPingInfo ping() {
        return new PingInfo();
    }

    void restart() {
        sessions.clear();
        start(true);
    }

    void shutdown() {
        sessions.clear();
        running = false;
    }

    /** @param up whether the server runs once started */
    private void start(boolean up) {
        startupVersion = String.valueOf(STARTS.incrementAndGet());
        running = up;
    }

    /** a server's answer to a ping, as it stood then */
    private class PingInfo implements IPingInfo {
        private final String host = getHttpHost();
        private final int httpPort = ClusterServer.this.getHttpPort();
        private final int httpsPort = ClusterServer.this.getHttpsPort();
        private final long maxMemory = Runtime.getRuntime().maxMemory();
        private final long freeMemory = maxMemory - Runtime.getRuntime().totalMemory()
                + Runtime.getRuntime().freeMemory();

        public long getMaxMemory() {
            return maxMemory;
        }

        public int getHttpsPort() {
            return httpsPort;
        }

        public int getHttpPort() {
            return httpPort;
        }

        public String getHost() {
            return host;
        }

        public long getFreeMemory() {
            return freeMemory;
        }
    }
}
