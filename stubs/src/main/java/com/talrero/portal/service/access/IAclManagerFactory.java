/*
 * Stand-in for the portal server (MWS) API: makes ACL managers (OSGi service).
 */
package com.talrero.portal.service.access;

public interface IAclManagerFactory {
    IAclManager createAclManager(String userID, String resourceType) throws Exception;
}
