/*
 * Stand-in for the portal server (MWS): the access policy ("access"), answering from the rights given on each thing
 * to principals (Thing.getAces; the seed gives them with <ace principal="..." granted="0 1"/>).
 */
package com.talrero.portal.standin;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.access.IAccessPolicy;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class AccessPolicy implements IAccessPolicy {
    /** the rights to read and to change a thing */
    static final int READ = 0, WRITE = 1;

    public Collection<Integer> getAccessEx(IContext ctx, IThingID resource, IURI principal) throws PortalException {
        RightSet rights = BasicMechanics.thing(resource).getAces().get(String.valueOf(principal));
        return (rights != null) ? rights.getRights() : Collections.<Integer>emptyList();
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
     *         owner (the user who created it) may; others need the right given to them on the thing, except to read a
     *         thing that gives no one any right
     */
    static boolean may(IURI user, Thing thing, int right) {
        Thing admin = Store.instance().find("dir.admin.user");
        RightSet given = thing.getAces().get(String.valueOf(user));
        return (admin != null && admin.getThingID().equals(user))
                || String.valueOf(user).equals(thing.getProperties().get("owner"))
                || (given != null && given.getRights().contains(right)) || (right == READ && thing.getAces().isEmpty());
    }
}
