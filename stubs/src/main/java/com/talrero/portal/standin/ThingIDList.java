/*
 * Stand-in for the portal server (MWS): a list of thing ids.
 */
package com.talrero.portal.standin;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;

import java.util.List;

public class ThingIDList implements IThingIDList {
    private final List<IThingID> list;

    public ThingIDList(List<IThingID> list) {
        this.list = list;
    }

    public int size() {
        return list.size();
    }

    public IThingID getThingID(int index) {
        return list.get(index);
    }

    public List<IThingID> getList() {
        return list;
    }
}
