package com.talrero.caf.faces.data.dir;

import com.talrero.portal.system.IURI;

import java.io.Serializable;
import java.util.Map;

/**
 * A directory principal (user, group or role) as pages show it: its names, addresses and attributes.
 */
public interface IPrincipalProvider extends Serializable {
    /**
     * @return 0 for a user, 1 for a group, 2 for a role
     */
    int getPrincipalType();

    /**
     * @return the principal's attribute values by attribute name, from all its attribute providers
     */
    Map<Object, Object> getAttributes();

    String getDisplayName();

    String getEmail();

    String getIconURL();

    /**
     * The distinguished name that createPrincipalModelFromDN takes.
     */
    String getPrincipalDN();

    /**
     * The ID that createPrincipalModelFromID takes.
     */
    String getPrincipalID();

    IURI getPrincipalURI();

    String getPrincipalURIAsString();
}
