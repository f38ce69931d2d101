/*
 * Fetches the index page and checks that the reason paragraph shows the maintenance text taken
 * from the resource bundle.
 */
package com.talrero.caf.faces.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class WmPortalLibraryBeanTest {
    @Test
    void pageReadsTheResourceBundleEntries() throws Exception {
        String page = Host.get(Host.browser(), "/index.xhtml");

        assertEquals("The server is down for maintenance. Please try again later.",
                Host.find(page, "<p id=\"reason\">([^<]*)</p>"));
    }
}
