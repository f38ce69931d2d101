/*
 * Stand-in for the portal server (MWS) API: what a server answers to a ping.
 */
package com.talrero.portal.bizPolicy.biz.system;

public interface IPingInfo {
    long getMaxMemory();

    int getHttpsPort();

    int getHttpPort();

    String getHost();

    long getFreeMemory();
}
