/*
 * Stand-in for the portal server (MWS): a thing of the xtype wm_xt_saved_search (a saved search), whose properties
 * global and searchTerms are bean properties, as the portal's thing class of that xtype has them.
 */
package com.talrero.portal.standin;

import com.talrero.portal.service.meta2.thing.IThingID;

public class SavedSearchThing extends Thing {
    static final String XTYPE = "wm_xt_saved_search";

    SavedSearchThing(ThingID id, String name, IThingID parentID) {
        super(id, name, parentID);
    }

    /** @return "true" when the search is public */
    public String getGlobal() {
        return (String) getProperties().get("global");
    }

    public String getSearchTerms() {
        return (String) getProperties().get("searchTerms");
    }
}
