/*
 * Renders mws.xhtml and checks what it shows from the portal's UI beans: title, shell and its
 * header banner, skin paths, menu, user state, the sign-in form and its request token, sign-in and
 * sign-out, the portal's pending error, and the maintenance notice. A single browser keeps its
 * cookies, so its session carries over from one request to the next.
 */
package com.talrero.caf.faces.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrero.portal.standin.ClusterServer;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;

import java.net.http.HttpClient;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MwsUiBeansTest {
    private static final String USER = "<p id=\"user\">([^<]*)</p>";
    private static final String LOGOUT = "<p id=\"logout\">([^<]*)</p>";
    /**
     * The token sits in a script value, not in an element, hence a quoted-string pattern.
     */
    private static final String TOKEN = "axsrft: \"([^\"]*)\"";

    @Test
    void pageShowsShellSkinLoginFormTokenAndSignsInAndOut() throws Exception {
        HttpClient browser = Host.browser();
        String guest = Host.get(browser, "/mws.xhtml");

        assertEquals("Example Portal", Host.find(guest, "<title>([^<]*)</title>"));
        assertTrue(guest.contains("<meta name=\"shell\" content=\"classic\"/>"), "the shell's extra head tags");
        PortalSystem ps = PortalSystem.getPortalSystem();
        assertEquals(ps.acquireURI("shell.default") + "|" + ps.resolveURIByPath("shell.classic.header/banner"),
                Host.find(guest, "<p id=\"shell\">([^<]*)</p>"), "the shell and its header's banner");
        assertTrue(Host.find(guest, "<link rel=\"stylesheet\" href=\"([^\"]*)\"")
                .startsWith("/skins/sunset/css/skin.css"));
        assertEquals("/skins/sunset/images/logo.png|/skins/sunset/images",
                Host.find(guest, "<p id=\"skin\">([^<]*)</p>"));
        // The menu holds an empty first entry followed by print and refresh.
        assertEquals("[\"\", \"print\", \"refresh\"]", Host.find(guest, "menu: (\\[[^]]*\\])"));
        // The user line reads "name|flag|flag": both flags are false for a guest and true once
        // alice has signed in.
        assertEquals("guest|false|false", Host.find(guest, USER));
        assertEquals("false|", Host.find(guest, "<p id=\"error\">([^<]*)</p>"));
        assertEquals("", Host.find(guest, LOGOUT), "a guest did not sign in");
        String action = Host.find(guest, "<form id=\"login\" method=\"post\" action=\"([^\"]*)\"");
        assertEquals("/mws.xhtml", action);
        String token = Host.find(guest, TOKEN);
        assertTrue(token.length() > 10);
        // A second GET by the same browser must give a different token, so tokens are issued per
        // request, not per session.
        assertNotEquals(token, Host.find(Host.get(browser, "/mws.xhtml"), TOKEN), "a token per request");

        // Posting the credentials to the form's action signs alice in within this browser's
        // session, so the next pages see her.
        String alice = Host.post(browser, action, Map.of("username", "alice", "password", "alice"));
        assertEquals("alice|true|true", Host.find(alice, USER));
        String logout = Host.find(alice, LOGOUT);
        assertEquals("/mws.xhtml?method=logout", logout);
        // Following the logout link ends the session's sign-in, and the page again shows a guest.
        assertEquals("guest|false|false", Host.find(Host.get(browser, logout), USER));
    }

    @Test
    void pageShowsTheErrorThePortalHolds() throws Exception {
        String page = Host.get(Host.browser(), "/mws.xhtml?resource=nowhere");

        // An unknown resource leaves an error with the portal, which the page reports as
        // "true|message".
        assertEquals("true|No such resource: nowhere", Host.find(page, "<p id=\"error\">([^<]*)</p>"));
    }

    @Test
    void maintenanceNoticeGivesTheServersReasonElseTheDefault() throws Exception {
        HttpClient browser = Host.browser();
        String reason = "<p id=\"maintenance\">([^<]*)</p>";
        assertEquals("The server is down for maintenance. Please try again later.",
                Host.find(Host.get(browser, "/mws.xhtml"), reason));
        ClusterServer server = (ClusterServer) PortalSystem.getComponentProvider(IClusterProvider.class).getServer();
        // The reason is set on the cluster server shared by all tests, so the finally block resets
        // it to null, after which the default notice shows again.
        server.setMaintenanceReason("Upgrade to 10.15");
        try {
            assertEquals("Upgrade to 10.15", Host.find(Host.get(browser, "/mws.xhtml"), reason));
        } finally {
            server.setMaintenanceReason(null);
        }
    }
}
