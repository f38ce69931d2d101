/*
 * Stand-in for the portal server (MWS): the access mechanics ("access"). It gives principals rights on the store's
 * things (Thing.getAces, which AccessPolicy answers from), and has one authentication scheme, "form": a user signs
 * in with the username and password parameters of a request and out with the parameter method=logout (both handled
 * by the PortalFilter).
 */
package com.talrero.portal.standin;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.IAuthChallengeResponse;
import com.talrero.portal.mech.access.IAuthScheme;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

public class AccessMechanics implements IAccessMechanics, IAuthScheme, IAuthChallengeResponse {
    static final String FORM = "form";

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

    public IAuthScheme getAuthScheme(String authType) {
        return FORM.equals(authType) ? this : null;
    }

    public IAuthChallengeResponse getAuthChallengeResponse() {
        return this;
    }

    /** @return the requested page with method=logout */
    public String getLogoutURL(HttpServletRequest request) {
        return request.getRequestURI() + "?method=logout";
    }
}
