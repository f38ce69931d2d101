package com.talrero.caf.faces.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrero.caf.faces.data.portal.PortalItemModel;
import com.talrero.caf.faces.data.portal.UpdateablePortalItemModel;
import com.talrero.portal.system.PortalSystem;

import java.net.http.HttpClient;

import org.junit.jupiter.api.Test;

class PortalItemModelTest {
    private static final String PROPERTIES = "<p id=\"properties\">([^<]*)</p>";

    @Test
    void pageShowsAnItemsPropertiesAndLinks() throws Exception {
        String page = Host.get(Host.browser(), "/item.xhtml?item=folder.library");
        String uri = PortalSystem.getPortalSystem().acquireURI("folder.library").toString();

        // name, display name, description
        assertEquals("Library|Library|Books and notes", Host.find(page, PROPERTIES));
        assertEquals(uri, Host.find(page, "<p id=\"url\">([^<]*)</p>"));
        assertTrue(Host.find(page, "<p id=\"icon\">([^<]*)</p>")
                .matches("http://127\\.0\\.0\\.1:\\d+/images/folder\\.png"));
        assertEquals("/Root/Library", Host.find(page, "<p id=\"path\">([^<]*)</p>"));
        assertEquals("folder.library ", Host.find(page, "<p id=\"aliases\">([^<]*)</p>"));
    }

    @Test
    void anUpdateIsSavedToTheItem() throws Exception {
        HttpClient browser = Host.browser();
        String path = "folder.library/notes.doc";
        assertEquals("notes.doc|notes.doc|Meeting notes", Host.find(Host.get(browser, "/item.xhtml?item=" + path),
                PROPERTIES));

        UpdateablePortalItemModel item = new UpdateablePortalItemModel();
        item.setItemID(path);
        item.setProperty("description", "Minutes of Monday");
        item.setProperty("owner", "alice"); // not a property of the item: not kept
        item.save();

        assertEquals("notes.doc|notes.doc|Minutes of Monday", Host.find(Host.get(browser, "/item.xhtml?item=" + path),
                PROPERTIES));
        PortalItemModel saved = new PortalItemModel();
        saved.setItemID(path);
        assertFalse(saved.hasProperty("owner"));
    }
}
