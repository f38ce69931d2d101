/*
 * Stand-in for the portal server (MWS) API: the configuration of a directory service.
 */
package com.talrero.portal.service.dir;

public interface IDirConfig {
    String getDirectoryName();
}
