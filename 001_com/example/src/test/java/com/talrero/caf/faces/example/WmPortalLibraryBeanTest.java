/*
 * Checks that the maintenance reason text can be read both from the rendered index page and from a
 * content provider that has gone through Java serialization and back.
 */
package com.talrero.caf.faces.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talrero.caf.faces.bean.WmPortalLibraryBean;
import com.talrero.caf.faces.data.IContentProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

class WmPortalLibraryBeanTest {
    @Test
    void pageReadsTheResourceBundleEntries() throws Exception {
        // The page must carry the bundle's reason text in the paragraph whose id is reason.
        String page = Host.get(Host.browser(), "/index.xhtml");

        assertEquals("The server is down for maintenance. Please try again later.",
                Host.find(page, "<p id=\"reason\">([^<]*)</p>"));
    }

    @Test
    void theResourceBundleReadsAfterASessionIsRestored() throws Exception {
        // Writing the provider to bytes and reading it back gives a new object, so the lookup
        // below passes only if the restored provider can reach its entries again.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new WmPortalLibraryBean().getResourceBundle());
        }
        IContentProvider restored = (IContentProvider) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals("The server is down for maintenance. Please try again later.",
                restored.getValue("maintenance.default.reason"));
    }
}
