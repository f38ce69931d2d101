package com.talrero.caf.faces.data.dir;

import java.util.List;

/**
 * A directory user and the groups and roles he belongs to.
 */
public interface IUserProvider extends IPrincipalProvider {
    /**
     * Groups and roles come as principal providers.
     */
    List<IPrincipalProvider> getGroupMembership();

    List<IPrincipalProvider> getRoleMembership();
}
