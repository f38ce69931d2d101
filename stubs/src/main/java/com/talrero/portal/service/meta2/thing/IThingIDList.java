/*
 * Stand-in for the portal server (MWS) API: a list of thing ids.
 */
package com.talrero.portal.service.meta2.thing;

import java.util.List;

public interface IThingIDList {
    int size();

    IThingID getThingID(int index);

    List<IThingID> getList();
}
