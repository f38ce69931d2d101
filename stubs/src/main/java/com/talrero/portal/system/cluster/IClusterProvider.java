/*
 * Stand-in for the portal server (MWS) API: the cluster the portal server runs in.
 */
package com.talrero.portal.system.cluster;

import com.talrero.portal.system.IComponent;

import java.net.URL;

public interface IClusterProvider extends IComponent {
    URL getFrontEndUrl();
}
