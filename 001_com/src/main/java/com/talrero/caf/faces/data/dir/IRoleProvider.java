package com.talrero.caf.faces.data.dir;

import java.util.List;

/**
 * A role and its members, when its role provider can list them.
 */
public interface IRoleProvider extends IPrincipalProvider {
    /**
     * Each member may itself be a user, group or role.
     */
    List<IPrincipalProvider> getMembers();
}
