package com.talrero.caf.faces.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talrero.portal.system.PortalSystem;

import org.junit.jupiter.api.Test;

class ViewPropertyResolverTest {
    @Test
    void pageReadsTheUriAndPropertiesOfAView() throws Exception {
        String page = Host.get(Host.browser(), "/index.xhtml?resource=folder.public");
        // The URI the alias resolves to.
        String uri = PortalSystem.getPortalSystem().acquireURI("folder.public").toString();

        // name and description are view properties, not bean properties
        assertEquals(uri + "|Public|Shared documents", Host.find(page, "<p id=\"resource\">([^<]*)</p>"));
        // a thing without a description shows it empty
        page = Host.get(Host.browser(), "/index.xhtml?resource=folder.root");
        // The leading class skips the URI, so the group starts at the first bar; the empty
        // description is the text after the last bar.
        assertEquals("|Root|", Host.find(page, "<p id=\"resource\">[^|]*([^<]*)</p>"));
    }
}
