/*
 * Stand-in for the portal server (MWS): the bundle of the portal's user interface texts (only those 001_com reads).
 */
package com.talrero.portal.resources;

import java.util.ListResourceBundle;

public class Ui extends ListResourceBundle {
    protected Object[][] getContents() {
        return new Object[][] { { "search.saved.system", "System search" }, { "search.saved.user", "User search" } };
    }
}
