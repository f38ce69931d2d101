/*
 * Checks that mws.xhtml includes the rendered output of the resource at folder.public/welcome.txt,
 * with a parameter handed on to it.
 */
package com.talrero.caf.faces.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrero.portal.system.PortalSystem;

import org.junit.jupiter.api.Test;

class MwsResourceIncludeTest {
    @Test
    void pageIncludesTheOutputOfTheResourceAtThePath() throws Exception {
        String page = Host.get(Host.browser(), "/mws.xhtml");
        String welcome = PortalSystem.getPortalSystem().resolveURIByPath("folder.public/welcome.txt").toString();

        String include = Host.find(page, "(<div class=\"mws-resource\".*?</div>)");
        // The include's title holds the resource's URI, resolved here from the same path.
        assertEquals(welcome, Host.find(include, "title=\"([^\"]*)\""));
        assertTrue(include.contains("<b>welcome.txt</b> Welcome note"), include);
        assertTrue(include.contains("<i title=\"greeting\">hello</i>"), "the parameter is handed on: " + include);
    }
}
