package com.talrero.caf.faces.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrero.caf.faces.data.comments.impl.CommentsListProvider;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.standin.Store;

import java.net.http.HttpClient;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The comments of a folder (comments.xhtml shows them, with what the signed-in user may do); the provider is called
 * as a page's actions would call it.
 */
class CommentsTest {
    private static final String PAGE = "/comments.xhtml?container=folder.discussion";
    private static final String CREATE = "<p id=\"create\">([^<]*)</p>";
    private static final String ITEM = "<li>(.*?)</li>";

    @Test
    void commentsAreAddedUpdatedAndDeletedAndOnlyTheirAuthorMayChangeThem() throws Exception {
        HttpClient alice = Host.browser();
        HttpClient bob = Host.browser();
        // Signing in through the page's query ties alice's session to this browser's cookies, so
        // her later GETs need no credentials.
        Host.get(alice, PAGE + "&username=alice&password=alice");
        // The rights are granted before the page is read again, so the create flag below is read
        // with them in place.
        AttachmentsTest.grant("folder.discussion", "alice", 0, 1);
        AttachmentsTest.grant("folder.discussion", "bob", 0, 1);
        assertEquals("true", Host.find(Host.get(alice, PAGE), CREATE));

        CommentsListProvider comments = provider("alice");
        // The returned id is kept to update this comment and to try bob's change of it.
        String first = comments.addComment("Draft is ready", false, null);
        comments.addComment("See the <b>plan</b>", true,
                List.of(AttachmentsTest.file("plan.txt", "text/plain", "1")));
        comments.updateComment(first, "Draft is ready for review", null, null);
        // newest first
        assertEquals(List.of("Alice Adler|See the &lt;b&gt;plan&lt;/b&gt;|plan.txt |true|true",
                "Alice Adler|Draft is ready for review||true|true"), Host.findAll(Host.get(alice, PAGE), ITEM));
        // bob may comment too, but not change alice's comments
        String page = Host.get(bob, PAGE + "&username=bob&password=bob");
        // The last two fields of an item follow the reader: true for the author alice, false for
        // bob.
        assertEquals("true", Host.find(page, CREATE));
        assertEquals(List.of("Alice Adler|See the &lt;b&gt;plan&lt;/b&gt;|plan.txt |false|false",
                "Alice Adler|Draft is ready for review||false|false"), Host.findAll(page, ITEM));

        // the portal refuses a guest's comment and bob's change of alice's
        assertThrows(BizException.class, () -> provider("guest").addComment("Hi", false, null));
        assertThrows(BizException.class, () -> provider("bob").updateComment(first, "Mine", null, null));

        // bob's delete of alice's comment is refused before its attachment is lost
        String withPlan = comments.getCommentsList()[0].getID();
        // Any exception counts here; the check that matters is that plan.txt is still in the store
        // afterwards.
        assertThrows(Exception.class, () -> provider("bob").deleteComment(withPlan));
        assertTrue(Store.instance().all("content").stream().anyMatch(t -> t.getName().equals("plan.txt")));

        comments.deleteComment(withPlan);
        assertEquals(List.of("Alice Adler|Draft is ready for review||true|true"),
                Host.findAll(Host.get(alice, PAGE), ITEM));
        // The author's own delete takes the comment's attachment out of the content store too.
        assertTrue(Store.instance().all("content").stream().noneMatch(t -> t.getName().equals("plan.txt")));
    }

    /** @return a provider of the discussion's comments, made for the user as a page of the user's makes it */
    private static CommentsListProvider provider(String user) throws Exception {
        // The provider is made inside as(...), so its container is set while that user is the
        // current one.
        return AttachmentsTest.as(user, () -> {
            CommentsListProvider c = new CommentsListProvider();
            c.setContainerID("folder.discussion");
            return c;
        });
    }
}
