/*
 * Fetches the index page as a guest and again with alice's credentials in the query. It reads the
 * locale paragraph and the logo's src to check that the locale follows the portal context and that
 * image paths follow the user's skin.
 */
package com.talrero.caf.faces.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;

import org.junit.jupiter.api.Test;

class PortalViewHandlerTest {
    @Test
    void localeComesFromThePortalContextAndSkinPathsFromTheSkin() throws Exception {
        HttpClient browser = Host.browser();

        // the browser asks for French: a guest gets the portal's default locale, alice her own
        String guestPage = Host.get(browser, "/index.xhtml");
        String alicePage = Host.get(browser, "/index.xhtml?username=alice&password=alice");

        assertEquals("en", Host.find(guestPage, "<p id=\"locale\">([^<]*)</p>"));
        assertEquals("de", Host.find(alicePage, "<p id=\"locale\">([^<]*)</p>"));
        assertTrue(Host.find(alicePage, "<img id=\"logo\" src=\"([^\"]*)\"")
                .startsWith("/skins/sunset/images/logo.png"));
    }
}
