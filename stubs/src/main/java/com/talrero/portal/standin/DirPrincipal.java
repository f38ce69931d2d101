/*
 * Stand-in for the portal server (MWS): a principal of a directory service, the view of a user, group or role thing
 * of the store (a group's groupName is its name unless given). Its directory service is its parent thing; its DN is
 * its "dn" property, else its name.
 */
package com.talrero.portal.standin;

import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

import java.util.Map;

public class DirPrincipal extends View implements IDirPrincipal {
    private static final long serialVersionUID = 1L;

    DirPrincipal(Thing thing) {
        super(thing.getThingID(), properties(thing));
    }

    private static Map<String, Object> properties(Thing thing) {
        Map<String, Object> properties = ((View) thing.view()).getProperties();
        if ("group".equals(thing.getXType())) {
            properties.putIfAbsent("groupName", thing.getName());
        }
        return properties;
    }

    public IURI getDirectoryURI() {
        return getURI();
    }

    public String getDN() {
        Object dn = getProperty("dn");
        return (dn != null) ? dn.toString() : getName();
    }

    public String getName() {
        return (String) getProperty("name");
    }

    public String getEmail() {
        return (String) getProperty("email");
    }

    public int getType() {
        return DirectorySystem.TYPES.indexOf(getProperty("xtype"));
    }

    public IThingID getDirectoryPrincipalID() {
        return (IThingID) getURI();
    }

    public IThingID getDirectoryServiceThingID() {
        return (IThingID) getProperty("parentID");
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof DirPrincipal) && getURI().equals(((DirPrincipal) o).getURI());
    }

    @Override
    public int hashCode() {
        return getURI().hashCode();
    }

    /** A role; its role provider is its directory service. */
    static class Role extends DirPrincipal implements IDirRole {
        private static final long serialVersionUID = 1L;

        Role(Thing thing) {
            super(thing);
        }

        public IThingID getRoleProviderID() {
            return getDirectoryServiceThingID();
        }
    }
}
