package com.talrero.caf.faces.data.dir;

import java.util.List;

/**
 * A directory group and its members.
 */
public interface IGroupProvider extends IPrincipalProvider {
    /**
     * Members come as principal providers of any type: users, groups or roles.
     */
    List<IPrincipalProvider> getMembers();
}
