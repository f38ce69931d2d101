/*
 * Stand-in for the portal server (MWS) API: a command the portal's servers run, here or on another server of the
 * cluster.
 */
package com.talrero.portal.bizPolicy.command;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;

import java.util.Map;

public interface ICommand {
    /**
     * @return the command's parameters, made of the properties
     */
    ICommandBean createBean(IContext ctx, Map<String, Object> props) throws PortalException;

    /**
     * Runs the command on this server.
     *
     * @return its result
     */
    Object handle(IContext ctx, ICommandBean bean) throws PortalException;
}
