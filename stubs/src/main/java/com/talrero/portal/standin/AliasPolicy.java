/*
 * Stand-in for the portal server (MWS): the alias policy ("alias2"), answering from the store's aliases.
 */
package com.talrero.portal.standin;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.alias.IAliasPolicy2;
import com.talrero.portal.system.IURI;

public class AliasPolicy implements IAliasPolicy2 {
    public String[] listAliases(IContext ctx, IURI uri) throws PortalException {
        return Store.instance().aliases(BasicMechanics.thing(uri)).toArray(new String[0]);
    }
}
