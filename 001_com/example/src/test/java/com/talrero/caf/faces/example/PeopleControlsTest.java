package com.talrero.caf.faces.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrero.portal.standin.Store;

import java.net.http.HttpClient;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The people controls on their example pages: a people picker dialog whose target is a session bean's list
 * (people-picker.xhtml), and a people search bar over a people swap box (people-swapbox.xhtml). Searches run as the
 * Go button's ajax request; the keywords match no user that other tests add.
 */
class PeopleControlsTest {
    /**
     * The picker dialog sits in form:picker:, so its search bar and swap box ids carry that
     * prefix.
     */
    private static final String PICKER = "form:picker:";
    private static final String AVAILABLE = "peopleSwapBox:htmlForm:availablePrincipalsTable";
    private static final String SELECTED = "peopleSwapBox:htmlForm:selectedPrincipalsTable";
    /**
     * Row 0 of the advanced search's filters.
     */
    private static final String FILTER = "form:search:searchFilters:0:";

    @Test
    void pickerAppliesTheUsersMovedToSelectedToTheTargetList() throws Exception {
        HttpClient browser = Host.browser();
        // the page also holds a dialog with a literal target value
        String page = Host.get(browser, "/people-picker.xhtml");
        Map<String, String> form = Host.form(page, "form");
        form.put(PICKER + "peopleSearchBar:queryText", "er");
        // The partial response carries the new view state, which Host.form reads next.
        page = search(browser, "/people-picker.xhtml", form, PICKER + "peopleSearchBar:goButton");
        assertEquals(List.of("alice", "bob", "erin", "frank"), names(page, PICKER + AVAILABLE));

        form = Host.form(page, "form");
        // Rows 0 and 2 of alice, bob, erin, frank are alice and erin.
        form.put(PICKER + AVAILABLE + ":0:select", "on");
        form.put(PICKER + AVAILABLE + ":2:select", "on");
        // An image button's click is posted as name.x and name.y; form() leaves buttons out, so
        // they are added here.
        form.put(PICKER + "peopleSwapBox:htmlForm:moveRight.x", "1");
        form.put(PICKER + "peopleSwapBox:htmlForm:moveRight.y", "1");
        // This is a plain post, not ajax, so the whole page comes back.
        page = Host.post(browser, "/people-picker.xhtml", form);
        assertEquals(List.of("bob", "frank"), names(page, PICKER + AVAILABLE));
        assertEquals(List.of("alice", "erin"), names(page, PICKER + SELECTED));

        form = Host.form(page, "form");
        form.put(PICKER + "applyButton", "OK");
        page = Host.post(browser, "/people-picker.xhtml", form);
        // The target list shows the thing ids of the applied users.
        assertEquals(List.of(uri("alice"), uri("erin")), Host.findAll(page, "<li>([^<]*)</li>"));
    }

    @Test
    void dialogWithALiteralTargetMovesPeopleToSelected() throws Exception {
        HttpClient browser = Host.browser();
        // A fresh browser gives its own session; the second dialog's ids start with form:literal:.
        Map<String, String> form = Host.form(Host.get(browser, "/people-picker.xhtml"), "form");
        form.put("form:literal:peopleSearchBar:queryText", "er");
        String page = search(browser, "/people-picker.xhtml", form, "form:literal:peopleSearchBar:goButton");
        form = Host.form(page, "form");
        form.put("form:literal:" + AVAILABLE + ":0:select", "on");
        form.put("form:literal:peopleSwapBox:htmlForm:moveRight.x", "1");
        form.put("form:literal:peopleSwapBox:htmlForm:moveRight.y", "1");
        page = Host.post(browser, "/people-picker.xhtml", form);
        assertEquals(List.of("alice"), names(page, "form:literal:" + SELECTED));
    }

    @Test
    void advancedSearchFindsUsersByAttributeAndRolesByName() throws Exception {
        HttpClient browser = Host.browser();
        Map<String, String> form = Host.form(Host.get(browser, "/people-swapbox.xhtml"), "form");
        // Posting the tab's client id as its own value switches to the advanced tab.
        form.put("form:search:advancedSearchTab", "form:search:advancedSearchTab");
        String page = Host.post(browser, "/people-swapbox.xhtml", form);
        form = Host.form(page, "form");
        // the directory yields at most that many users to filter, and other tests add users
        form.put("form:search:maxResults", "500");
        // The attribute option is found by its name, since the provider id before ';' is not known
        // in advance.
        form.put(FILTER + "attribute", Host.find(page, "value=\"([^\"]*;department)\""));
        form.put(FILTER + "value", "Sales");
        page = search(browser, "/people-swapbox.xhtml", form, "form:search:goButton");
        assertEquals(List.of("carol", "dave"), names(page, "form:swap:htmlForm:availablePrincipalsTable"));
        // another kind of principal: its change clicks the refresh command, which makes the filter anew
        form = Host.form(page, "form");
        form.put("form:search:searchForType", "roles");
        // search() puts its execute value only when absent, so this list is the one posted.
        form.put("javax.faces.partial.execute", "form:search:refreshStackCommand form:search:searchForType");
        page = search(browser, "/people-swapbox.xhtml", form, "form:search:refreshStackCommand");
        // A fresh form drops the execute list above, so the Go search below executes the whole
        // form again.
        form = Host.form(page, "form");
        // Roles are filtered by a core attribute, with an empty provider part.
        form.put(FILTER + "attribute", ";roleName");
        form.put(FILTER + "value", "manag");
        page = search(browser, "/people-swapbox.xhtml", form, "form:search:goButton");
        assertEquals(List.of("managers"), names(page, "form:swap:htmlForm:availablePrincipalsTable"));
    }

    @Test
    void emptySearchReachingTheMostResultsSaysSo() throws Exception {
        HttpClient browser = Host.browser();
        Map<String, String> form = Host.form(Host.get(browser, "/people-swapbox.xhtml"), "form");
        form.put("form:search:queryText", "");
        // mistyped: the converter's message; then the search runs with the number fixed
        form.put("form:search:maxResults", "abc");
        String page = search(browser, "/people-swapbox.xhtml", form, "form:search:goButton");
        // The bounds in the message are those of an int, the type maxResults converts to.
        assertEquals("Maximum results: 'abc' must be a number between -2147483648 and 2147483647 Example: 9346",
                Host.find(page, "maxResultsMessage\">([^<]*)<"));
        form = Host.form(page, "form");
        // An empty query matches more than two principals, so the cap of 2 is reached.
        form.put("form:search:maxResults", "2");
        page = search(browser, "/people-swapbox.xhtml", form, "form:search:goButton");
        assertEquals(2, names(page, "form:swap:htmlForm:availablePrincipalsTable").size());
        assertEquals("The maximum number of results was reached. Refine the search to see other matches.",
                Host.find(page, "availableMessage\">([^<]*)<"));
    }

    @Test
    void controlImagesAreServed() throws Exception {
        // A GIF file starts with the ASCII header GIF89a.
        assertTrue(Host.get(Host.browser(), "/ui/img/controls/Swapbox/right.gif").startsWith("GIF89a"));
        assertTrue(Host.get(Host.browser(), "/ui/img/controls/PersonCalendarDialog/Icon_NextWeek.gif")
                .startsWith("GIF89a"));
    }

    /**
     * @return the partial response to the form posted as its Go button's ajax request (execute and render @form,
     *         unless the form says what to execute)
     */
    private static String search(HttpClient browser, String path, Map<String, String> form, String goButton)
            throws Exception {
        form.put("javax.faces.source", goButton);
        form.put("javax.faces.partial.ajax", "true");
        // A caller may choose what to execute; the whole form is always rendered.
        form.putIfAbsent("javax.faces.partial.execute", "form");
        form.put("javax.faces.partial.render", "form");
        form.put("javax.faces.behavior.event", "action");
        // The Faces-Request header marks the post as a partial ajax request.
        return Host.post(browser, path, form, "Faces-Request", "partial/ajax");
    }

    /** @return the principal ids in the rows of the table */
    private static List<String> names(String page, String table) {
        // Name cells have ids of the form table:row:name.
        return Host.findAll(page, table + ":\\d+:name\"[^>]*>([^<]*)<");
    }

    private static String uri(String user) {
        // byName gives null for an unknown user, and getThingID would then fail.
        return Store.instance().byName("user", user).getThingID().toString();
    }
}
