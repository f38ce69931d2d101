package com.talrero.caf.faces.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrero.caf.faces.data.attachments.IAttachmentItem;
import com.talrero.caf.faces.data.attachments.PortalAttachmentItem;
import com.talrero.caf.faces.data.attachments.PortalContainerAttachmentsProvider;
import com.talrero.caf.faces.data.attachments.TempAttachmentsProvider;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.standin.Store;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;

import java.io.OutputStream;
import java.net.http.HttpClient;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.junit.jupiter.api.Test;

/**
 * The files of a portal folder (attachments.xhtml shows them), and temporary attachments; the providers are called as
 * a page's actions would call them, as the signed-in user.
 */
class AttachmentsTest {
    /**
     * The folder is named by alias; tests add sign-in or other parameters with "&".
     */
    private static final String PAGE = "/attachments.xhtml?folder=folder.attachments";
    /**
     * The lazy group captures each list item on its own. An item's fields are joined by "|": name,
     * mime type, length, content URL, icon URL and a last flag that is true for alice and false
     * for bob.
     */
    private static final String ITEM = "<li>(.*?)</li>";

    @Test
    void filesOfAFolderAreAddedListedUpdatedReadAndRemoved() throws Exception {
        HttpClient alice = Host.browser();
        // The first request signs alice in from the query. Later requests on the same client give
        // no credentials, so the client keeps her session. With no rights granted yet, the page
        // lists nothing.
        assertEquals(List.of(), Host.findAll(Host.get(alice, PAGE + "&username=alice&password=alice"), ITEM));
        // Alice gets read and write on the folder; bob only read.
        grant("folder.attachments", "alice", 0, 1);
        grant("folder.attachments", "bob", 0);

        PortalContainerAttachmentsProvider files = as("alice", () -> {
            PortalContainerAttachmentsProvider p = new PortalContainerAttachmentsProvider();
            p.setContainerID("folder.attachments");
            assertTrue(p.isAddAttachmentsAvailable());
            p.addAttachment(file("report.txt", "text/plain", "first draft"), null);
            // a file sent as bytes only takes the mime type of its extension
            p.addAttachment(file("photo.png", "application/octet-stream", "PNG"), null);
            return p;
        });
        List<String> listed = Host.findAll(Host.get(alice, PAGE), ITEM);
        assertEquals(2, listed.size(), listed.toString());
        // 11 is the UTF-8 byte count of "first draft". Content is served under
        // /meta/default/content/<id>, and the icon from the host's own address and port.
        assertTrue(listed.get(0).matches("report\\.txt\\|text/plain\\|11\\|/meta/default/content/\\d+\\?content\\|"
                + "http://127\\.0\\.0\\.1:\\d+/ui/images/text\\.png\\|true"), listed.get(0));
        // 3 is the byte count of "PNG".
        assertTrue(listed.get(1).matches("photo\\.png\\|image/png\\|3\\|.*\\|.*/ui/images/image\\.png\\|true"),
                listed.get(1));
        // bob may read the folder, not change it
        String bob = Host.get(Host.browser(), PAGE + "&username=bob&password=bob");
        assertEquals("false", Host.find(bob, "<p id=\"add\">([^<]*)</p>"));
        assertTrue(Host.findAll(bob, ITEM).stream().allMatch(a -> a.endsWith("|false")));
        as("bob", () -> {
            // No exception is expected here; the count check below shows the file stayed.
            files.removeAttachment(files.listAttachments().get(0).getId()); // the portal refuses it
            return null;
        });
        assertEquals(2, Host.findAll(Host.get(alice, PAGE), ITEM).size());

        List<IAttachmentItem> items = as("alice", () -> {
            List<IAttachmentItem> before = files.listAttachments();
            // The list is in added order: index 0 is report.txt and index 1 is photo.png.
            files.updateAttachment(before.get(0).getId(), file("report.txt", "text/plain", "final version"), null);
            files.removeAttachment(before.get(1).getId());
            return files.listAttachments();
        });
        assertEquals(List.of("report.txt"), names(items));
        // 13 is the byte count of "final version".
        assertEquals(13, items.get(0).getContentLength());
        FileItem report = ((PortalAttachmentItem) items.get(0)).getFileItem();
        // Reading the stream, then getString, then the stream again checks that each read starts
        // from the first byte.
        assertEquals("final version", new String(report.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals("final version", report.getString());
        assertEquals("final version", new String(report.getInputStream().readAllBytes(), StandardCharsets.UTF_8));

        // WebDAV links: the cluster's front end, then the folder's path under the root folder
        String webDav = Host.find(Host.get(alice, PAGE + "&webdav=true"), ITEM);
        // The WebDAV link must start with the front-end URL the cluster provider reports.
        String frontEnd = PortalSystem.getComponentProvider(IClusterProvider.class).getFrontEndUrl().toString();
        assertTrue(webDav.startsWith("report.txt|") && webDav.contains("|" + frontEnd
                + "/wm_mws_config/repository/mws/Attachments/report.txt|"), webDav);
    }

    @Test
    void temporaryFilesMoveIntoAFolderOrGoWithTheSession() throws Exception {
        // The request makes sure the host is started and the store seeded before Store is used
        // directly.
        Host.get(Host.browser(), PAGE);
        // The new folder's thing ID, as a string, serves as the container ID.
        String folder = Store.instance().create("folder", Store.instance().find("folder.root"), "Request 42",
                Collections.emptyMap()).getThingID().toString();
        grant(folder, "alice", 0, 1);
        as("alice", () -> {
            TempAttachmentsProvider temp = new TempAttachmentsProvider();
            temp.addAttachment(file("draft.txt", "text/plain", "to be filed"), null);
            String tempFolder = temp.getContainerID();
            assertEquals(List.of("draft.txt"), names(temp.listAttachments()));

            PortalContainerAttachmentsProvider filed = new PortalContainerAttachmentsProvider();
            filed.setContainerID(folder);
            temp.migrateAttachmentsToProvider(filed);
            assertEquals(List.of("draft.txt"), names(filed.listAttachments()));
            assertEquals("to be filed",
                    ((PortalAttachmentItem) filed.listAttachments().get(0)).getFileItem().getString());
            // Once migrated, the temporary folder's URI no longer resolves.
            assertNull(PortalSystem.getPortalSystem().acquireURI(tempFolder));

            // the session lets a provider go: its temporary folder goes with it
            TempAttachmentsProvider left = new TempAttachmentsProvider();
            left.addAttachment(file("scrap.txt", "text/plain", "scrap"), null);
            String leftFolder = left.getContainerID();
            // Called with no event, as the session would call it on unbinding.
            left.valueUnbound(null);
            assertNull(PortalSystem.getPortalSystem().acquireURI(leftFolder));
            return null;
        });
    }

    /** Runs the work in the portal context of the user. */
    static <T> T as(String user, Callable<T> work) throws Exception {
        IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
        // Makes the user's context current for this thread.
        cp.acquireContext(user);
        try {
            return work.call();
        } finally {
            // Clearing the context in finally keeps a failed assertion from leaving the user on
            // the thread for the next test.
            cp.setCurrentContext(null);
        }
    }

    /** Gives the user the rights (0 read, 1 write) on the thing of the alias. */
    static void grant(String alias, String user, int... rights) {
        // Entries are keyed by the user's thing ID string, so a second grant for the same user
        // replaces the first.
        Store.instance().find(alias).getAces().put(Store.instance().byName("user", user).getThingID().toString(),
                new RightSet(rights));
    }

    /** @return an uploaded file */
    static FileItem file(String name, String contentType, String text) throws Exception {
        // Below the 1024-byte threshold and with no repository, the text is kept in memory.
        DiskFileItem file = new DiskFileItem("file", contentType, false, name, 1024, null);
        try (OutputStream out = file.getOutputStream()) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static List<String> names(List<IAttachmentItem> items) {
        return items.stream().map(IAttachmentItem::getFileName).collect(Collectors.toList());
    }
}
