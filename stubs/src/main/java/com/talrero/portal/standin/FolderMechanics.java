/*
 * Stand-in for the portal server (MWS): the mechanics of folders, whose children are the store's things under them.
 */
package com.talrero.portal.standin;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.storage.IFolderMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class FolderMechanics extends BasicMechanics implements IFolderMechanics {
    public IThingIDList listChildren(IThingID container, IThingID user, int start, int count) throws PortalException {
        List<Thing> children = Store.instance().children(thing(container));
        int end = (count < 0) ? children.size() : Math.min(children.size(), start + count);
        return ids(children.subList(Math.min(start, end), end));
    }

    public IThingIDList matchChildren(IThingID container, String regex, Locale locale) throws PortalException {
        Pattern pattern = Pattern.compile(regex);
        List<Thing> matches = new ArrayList<Thing>();
        for (Thing child : Store.instance().children(thing(container))) {
            if (pattern.matcher(child.getName()).matches()) {
                matches.add(child);
            }
        }
        return ids(matches);
    }

    public IThingID getPrimaryChild(IThingID container, String name) throws PortalException {
        Thing child = Store.instance().child(thing(container), name);
        return (child != null) ? child.getThingID() : null;
    }

    private static IThingIDList ids(List<Thing> things) {
        List<IThingID> ids = new ArrayList<IThingID>();
        for (Thing thing : things) {
            ids.add(thing.getThingID());
        }
        return new ThingIDList(ids);
    }
}
