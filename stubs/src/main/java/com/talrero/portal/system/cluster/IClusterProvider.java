/*
 * Stand-in for the portal server (MWS) API: the cluster the portal server runs in.
 */
package com.talrero.portal.system.cluster;

import com.talrero.portal.system.IComponent;

import java.net.URL;

public interface IClusterProvider extends IComponent {
    /**
     * @return the URL the portal's users reach it at
     */
    URL getFrontEndUrl();

    /**
     * @return the path of the front-end URL without its trailing slash ("" at the server's root)
     */
    String getContextPath();

    /**
     * @return this server
     */
    IServer getServer();
}
