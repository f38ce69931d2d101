/*
 * Checks how the item page renders an item's properties, URI, icon, path and aliases. It then
 * edits items in code through UpdateablePortalItemModel and reads the results back through the
 * page and a PortalItemModel. The second test first makes its own folder and file under the root
 * in the store, with an alias, so its renames act on items made for it alone.
 */
package com.talrero.caf.faces.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrero.caf.faces.data.portal.PortalItemModel;
import com.talrero.caf.faces.data.portal.UpdateablePortalItemModel;
import com.talrero.portal.standin.Store;
import com.talrero.portal.standin.Thing;
import com.talrero.portal.system.PortalSystem;

import java.util.Map;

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
        // Each alias is followed by a space, hence the trailing space.
        assertEquals("folder.library ", Host.find(page, "<p id=\"aliases\">([^<]*)</p>"));
    }

    @Test
    void anUpdateIsSavedToTheItemAndANewNameRenamesIt() throws Exception {
        // Started here because the store is used before any page is fetched.
        Host.start();
        Thing folder = Store.instance().create("folder", Store.instance().find("folder.root"), "Drafts", Map.of());
        Store.instance().create("content", folder, "plan.pdf", Map.of());
        Store.instance().addAlias("folder.drafts", folder);
        // The path reaches the file through the folder's alias, which still resolves after the
        // folder is renamed to Plans, and uses the file's new name.
        String path = "folder.drafts/roadmap.pdf";
        // Both saves run as admin.
        AttachmentsTest.as("admin", () -> {
            UpdateablePortalItemModel item = new UpdateablePortalItemModel();
            item.setItemID("folder.drafts");
            item.setProperty("name", "Plans");
            item.save();
            item = new UpdateablePortalItemModel();
            item.setItemID("folder.drafts/plan.pdf");
            item.setProperty("name", "roadmap.pdf");
            item.setProperty("description", "Road map"); // the item had none
            item.setProperty("owner", "alice"); // not a property of the item: not kept
            item.save();
            return null;
        });

        String page = Host.get(Host.browser(), "/item.xhtml?item=" + path);
        assertEquals("roadmap.pdf|roadmap.pdf|Road map", Host.find(page, PROPERTIES));
        assertEquals("/Root/Plans/roadmap.pdf", Host.find(page, "<p id=\"path\">([^<]*)</p>"));
        PortalItemModel saved = new PortalItemModel();
        saved.setItemID(path);
        // A fresh model on the saved path shows that save dropped owner rather than keeping it.
        assertFalse(saved.hasProperty("owner"));
    }
}
