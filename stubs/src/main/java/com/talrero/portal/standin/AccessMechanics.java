/*
 * Stand-in for the portal server (MWS): the access mechanics ("access"), giving principals rights on the store's
 * things (Thing.getAces, which AccessPolicy answers from).
 */
package com.talrero.portal.standin;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class AccessMechanics implements IAccessMechanics {
    public void setAcesEx(IThingID resource, List<? extends IURI> principals, boolean replace, RightSet granted,
            RightSet denied, RightSet other) throws PortalException {
        Map<String, RightSet> aces = BasicMechanics.thing(resource).getAces();
        for (IURI principal : principals) {
            RightSet held = aces.get(principal.toString());
            TreeSet<Integer> rights = new TreeSet<Integer>(granted.getRights());
            if (!replace && held != null) {
                rights.addAll(held.getRights());
            }
            rights.removeAll(denied.getRights());
            aces.put(principal.toString(), new RightSet(rights.stream().mapToInt(Integer::intValue).toArray()));
        }
    }
}
