/*
 * Stand-in for the portal server (MWS): a thing of the shell xtype, whose extra head tags ("head_html") are a bean
 * property, as the properties of an xtype are.
 */
package com.talrero.portal.standin;

import com.talrero.portal.service.meta2.thing.IThingID;

public class ShellThing extends Thing {
    ShellThing(ThingID id, String name, IThingID parentID) {
        super(id, name, parentID);
    }

    public String getHead_html() {
        return (String) getProperties().get("head_html");
    }
}
