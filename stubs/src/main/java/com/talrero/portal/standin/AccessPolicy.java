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

public class AccessPolicy implements IAccessPolicy {
    public Collection<Integer> getAccessEx(IContext ctx, IThingID resource, IURI principal) throws PortalException {
        RightSet rights = BasicMechanics.thing(resource).getAces().get(String.valueOf(principal));
        return (rights != null) ? rights.getRights() : Collections.<Integer>emptyList();
    }
}
