/*
 * Stand-in for the portal server (MWS): the ACL manager of a resource type, and its factory (OSGi service). Putting a
 * resource in a security realm records the realm as the resource's property securityRealm.
 */
package com.talrero.portal.standin;

import com.talrero.portal.service.access.IAclManager;
import com.talrero.portal.service.access.IAclManagerFactory;
import com.talrero.portal.system.PortalSystem;

public class AclManager implements IAclManager, IAclManagerFactory {
    public IAclManager createAclManager(String userID, String resourceType) {
        return this;
    }

    public void setResourceType(String type) {
        // a security realm is recorded the same for every resource type
    }

    public void setUserID(String userID) {
        // a security realm is recorded the same for every user
    }

    public void applySecurityRealmToResource(String resource, String realm, boolean b) throws Exception {
        Thing thing = BasicMechanics.thing(PortalSystem.getPortalSystem().acquireURI(resource));
        thing.getProperties().put("securityRealm", realm);
    }
}
