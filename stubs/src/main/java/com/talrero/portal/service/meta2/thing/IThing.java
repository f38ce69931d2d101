/*
 * Stand-in for the portal server (MWS) API: a thing (folder, item, principal, ...) of the portal.
 */
package com.talrero.portal.service.meta2.thing;

import java.sql.Time;

public interface IThing {
    String getName();

    String getName(String locale);

    String getDescription();

    String getDescription(String locale);

    IThingID getParentID();

    IThingID getThingID();

    Time getLastModifiedDate();
}
