/*
 * Stand-in for the portal server (MWS) API: the access control lists of one resource type, as one user manages them.
 */
package com.talrero.portal.service.access;

public interface IAclManager {
    void setResourceType(String type);

    void setUserID(String userID);

    /**
     * Puts the resource (a URI) in the security realm (a URI; empty for none).
     */
    void applySecurityRealmToResource(String resource, String realm, boolean b) throws Exception;
}
