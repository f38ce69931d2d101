/*
 * Stand-in for the portal server (MWS): the access policy ("access"), answering from the rights given on each thing
 * to principals (Thing.getAces; the seed gives them with <ace principal="..." granted="0 1"/>): a principal has the
 * rights given to it, to its groups and to its roles (DirectorySystem's memberships).
 */
package com.talrero.portal.standin;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.access.IAccessPolicy;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AccessPolicy implements IAccessPolicy {
    /** the rights to read and to change a thing */
    static final int READ = 0, WRITE = 1;

    public Collection<Integer> getAccessEx(IContext ctx, IThingID resource, IURI principal) throws PortalException {
        return rights(BasicMechanics.thing(resource), principal);
    }

    /** @return the rights given on the thing to the principal, to its groups and to its roles, in ascending order */
    static Set<Integer> rights(Thing thing, IURI principal) {
        DirectorySystem directory = (DirectorySystem) PortalSystem.getComponentProvider(IDirSystem.class);
        return Stream.concat(Stream.of(principal), Stream.concat(directory.getGroupMembership(null, principal).stream(),
                directory.getRoleMembership(null, principal).stream()).map(DirPrincipal::getURI))
                .map(holder -> thing.getAces().get(String.valueOf(holder))).filter(Objects::nonNull)
                .flatMap(given -> given.getRights().stream()).collect(Collectors.toCollection(TreeSet::new));
    }

    public void removeAces(IContext ctx, IThingID resource, List<? extends IURI> principals, boolean b)
            throws PortalException {
        Thing thing = BasicMechanics.thing(resource);
        for (IURI principal : principals) {
            thing.getAces().remove(String.valueOf(principal));
        }
    }

    /**
     * @param right READ or WRITE
     * @return whether the user may read or change the thing: the administrator (dir.admin.user) and the thing's
     *         owner (the user who created it) may; others need the right given on the thing to them, their groups or
     *         their roles (rights), except to read a thing that gives no one any right
     */
    static boolean may(IURI user, Thing thing, int right) {
        Thing admin = Store.instance().find("dir.admin.user");
        return (admin != null && admin.getThingID().equals(user))
                || String.valueOf(user).equals(thing.getProperties().get("owner"))
                || rights(thing, user).contains(right) || (right == READ && thing.getAces().isEmpty());
    }
}
