package com.talrero.caf.faces.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talrero.portal.system.PortalSystem;

import org.junit.jupiter.api.Test;

class ViewPropertyResolverTest {
    @Test
    void pageReadsTheUriAndPropertiesOfAView() throws Exception {
        String page = Host.get(Host.browser(), "/index.xhtml?resource=folder.public");
        String uri = PortalSystem.getPortalSystem().acquireURI("folder.public").toString();

        // name and description are view properties, color is the folder's own: none is a bean property
        assertEquals(uri + "|Public|Shared documents|blue", Host.find(page, "<p id=\"resource\">([^<]*)</p>"));
    }
}
