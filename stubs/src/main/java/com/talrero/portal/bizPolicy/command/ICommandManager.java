/*
 * Stand-in for the portal server (MWS) API: finds the commands by name and runs them on the cluster's servers.
 */
package com.talrero.portal.bizPolicy.command;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.system.cluster.IServer;

public interface ICommandManager {
    /**
     * @return the command of that name, or null when none is deployed
     */
    ICommand getCommand(IContext ctx, String name) throws PortalException;

    /**
     * Runs the command on the server of that startup version.
     *
     * @throws PortalException a BizException whose target's cause is a ConnectException when no such server answers
     */
    Object invokeRemoteCommand(IContext ctx, ICommand cmd, ICommandBean bean, String startupVersion)
            throws PortalException;

    /**
     * Runs the command on the server.
     */
    Object invokeRemoteCommand(IContext ctx, ICommand cmd, ICommandBean bean, IServer server)
            throws PortalException;
}
