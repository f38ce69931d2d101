/*
 * Stand-in for the portal server (MWS) API: a provider of roles.
 */
package com.talrero.portal.service.dir;

public interface IRoleProvider {
    boolean supportsRoleMembershipLookup();
}
