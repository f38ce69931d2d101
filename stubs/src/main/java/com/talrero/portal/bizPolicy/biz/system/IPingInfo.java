/*
 * Stand-in for the portal server (MWS) API: what a server answers to a ping.
 */
package com.talrero.portal.bizPolicy.biz.system;

public interface IPingInfo {
    /**
     * @return what the server answered when it started, or null
     */
    IPingInfo getStartupInfo();

    String getNodeName();

    long getMaxMemory();

    int getHttpsPort();

    int getHttpPort();

    String getHost();

    String getFrontEndUrl();

    long getFreeMemory();

    String[] getClusterRoles();

    /**
     * @return the seconds since the server started
     */
    double getUptime();
}
