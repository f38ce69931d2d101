/*
 * Asks privilege.xhtml, once for each user, whether the saved-search privilege is granted, and
 * reads the page's "user: granted" line.
 */
package com.talrero.caf.faces.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpClient;

import org.junit.jupiter.api.Test;

class FunctionalPrivilegeProviderTest {
    @Test
    void aPrivilegeIsGrantedToTheUserGivenItsRightOnly() throws Exception {
        HttpClient browser = Host.browser();

        // the seed gives alice, not bob, right 0 on the privilege
        assertEquals("alice: true", granted(browser, "alice"));
        assertEquals("bob: false", granted(browser, "bob"));
    }

    private static String granted(HttpClient browser, String user) throws Exception {
        // The user is a query parameter, not the session's sign-in, so one browser serves both
        // checks.
        String page = Host.get(browser, "/privilege.xhtml?privilege=webm.func.priv.saved.search.public&user=" + user);
        return Host.find(page, "<p id=\"granted\">([^<]*)</p>");
    }
}
