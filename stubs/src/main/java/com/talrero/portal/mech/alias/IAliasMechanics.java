/*
 * Stand-in for the portal server (MWS) API: the mechanics ("alias") of aliases (names that point at a resource).
 */
package com.talrero.portal.mech.alias;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;

public interface IAliasMechanics extends IMechanics {
    /**
     * Points the alias at the resource.
     *
     * @param system whether the portal itself owns the alias (the stand-in keeps no such mark)
     */
    void createAlias(String alias, IThingID target, boolean system) throws PortalException;
}
