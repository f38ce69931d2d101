/*
 * Stand-in for the portal server's (MWS) commands, run against the stand-in's cluster servers (see ClusterServer):
 * "ping" answers the server's ping info (always structured), "getcontextviewlist" the views of its sessions,
 * "restart" restarts it, "restartcluster" restarts every running server of the cluster, "shutdown" shuts it down.
 * A server that does not run answers none: the call fails as a refused connection would.
 */
package com.talrero.portal.standin;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.IServer;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ClusterCommands implements ICommandManager {
    private static final List<String> NAMES = Arrays.asList("ping", "getcontextviewlist", "restart",
            "restartcluster", "shutdown");

    public ICommand getCommand(IContext ctx, String name) {
        return NAMES.contains(name) ? new Command(name) : null;
    }

    public Object invokeRemoteCommand(IContext ctx, ICommand cmd, ICommandBean bean, String startupVersion)
            throws PortalException {
        for (IServer server : servers()) {
            if (server.getStartupVersion().equals(startupVersion)) {
                return ((Command) cmd).run((ClusterServer) server);
            }
        }
        throw refused("no server of startup version " + startupVersion);
    }

    public Object invokeRemoteCommand(IContext ctx, ICommand cmd, ICommandBean bean, IServer server)
            throws PortalException {
        return ((Command) cmd).run((ClusterServer) server);
    }

    /** @return the cluster's servers, and the server this portal runs on */
    private static List<IServer> servers() {
        IClusterProvider cluster = PortalSystem.getComponentProvider(IClusterProvider.class);
        List<IServer> servers = new ArrayList<IServer>(cluster.getServers());
        if (cluster.getServer() != null && !servers.contains(cluster.getServer())) {
            servers.add(cluster.getServer());
        }
        return servers;
    }

    private static BizException refused(String message) {
        return new BizException(new PortalException(message, new ConnectException("Connection refused")));
    }

    private static class Command implements ICommand {
        private final String name;

        Command(String name) {
            this.name = name;
        }

        /**
         * @return parameters the stand-in's commands do not read
         */
        public ICommandBean createBean(IContext ctx, Map<String, Object> props) {
            return new ICommandBean() {
            };
        }

        public Object handle(IContext ctx, ICommandBean bean) throws PortalException {
            return run((ClusterServer) PortalSystem.getComponentProvider(IClusterProvider.class).getServer());
        }

        Object run(ClusterServer server) throws PortalException {
            if (!server.isRunning()) {
                throw refused(server.getServerName() + " is down");
            } else if ("ping".equals(name)) {
                return server.ping();
            } else if ("getcontextviewlist".equals(name)) {
                return server.getSessions();
            } else if ("restart".equals(name)) {
                server.restart();
            } else if ("restartcluster".equals(name)) {
                for (IServer s : servers()) {
                    if (((ClusterServer) s).isRunning()) {
                        ((ClusterServer) s).restart();
                    }
                }
            } else {
                server.shutdown();
            }
            return null;
        }
    }
}
