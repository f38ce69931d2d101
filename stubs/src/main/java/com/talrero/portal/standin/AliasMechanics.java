/*
 * Stand-in for the portal server (MWS): the alias mechanics ("alias"), adding aliases to the store.
 */
package com.talrero.portal.standin;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;

public class AliasMechanics implements IAliasMechanics {
    public void createAlias(String alias, IThingID target, boolean system) throws PortalException {
        Store.instance().addAlias(alias, BasicMechanics.thing(target));
    }
}
