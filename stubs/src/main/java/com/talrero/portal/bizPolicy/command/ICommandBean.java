/*
 * Stand-in for the portal server (MWS) API: the parameters of a command.
 */
package com.talrero.portal.bizPolicy.command;

public interface ICommandBean {
}
