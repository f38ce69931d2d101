/*
 * Stand-in for the portal server (MWS) API: the mechanics of things that hold children.
 */
package com.talrero.portal.mech.storage;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;

import java.util.Locale;

public interface IContainerMechanics extends IBasicMechanics {
    /**
     * @param start index of the first child
     * @param count number of children; -1 for all from start
     * @return the container's children, in their order
     */
    IThingIDList listChildren(IThingID container, IThingID user, int start, int count) throws PortalException;

    /**
     * @return the children whose name matches the regular expression, in their order
     */
    IThingIDList matchChildren(IThingID container, String regex, Locale locale) throws PortalException;

    /**
     * @return the container's child of that name, or null
     */
    IThingID getPrimaryChild(IThingID container, String name) throws PortalException;
}
