/*
 * Stand-in for the portal server (MWS): the cluster configuration, as far as the front-end URL the host gives and
 * this one server.
 */
package com.talrero.portal.standin;

import com.talrero.portal.system.cluster.IClusterProvider;

import java.net.URL;

public class ClusterProvider implements IClusterProvider {
    private final URL frontEndUrl;
    private final ClusterServer server = new ClusterServer();

    public ClusterProvider(URL frontEndUrl) {
        this.frontEndUrl = frontEndUrl;
    }

    public URL getFrontEndUrl() {
        return frontEndUrl;
    }

    public String getContextPath() {
        return frontEndUrl.getPath().replaceFirst("/$", "");
    }

    public ClusterServer getServer() {
        return server;
    }
}
