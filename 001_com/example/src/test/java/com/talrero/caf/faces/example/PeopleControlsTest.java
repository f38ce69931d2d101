package com.talrero.caf.faces.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
    private static final String PICKER = "form:picker:";
    private static final String AVAILABLE = "peopleSwapBox:htmlForm:availablePrincipalsTable";
    private static final String SELECTED = "peopleSwapBox:htmlForm:selectedPrincipalsTable";

    @Test
    void pickerAppliesTheUsersMovedToSelectedToTheTargetList() throws Exception {
        HttpClient browser = Host.browser();
        // the page also holds a dialog with a literal target value
        String page = Host.get(browser, "/people-picker.xhtml");
        Map<String, String> form = Host.form(page, "form");
        form.put(PICKER + "peopleSearchBar:queryText", "er");
        page = search(browser, "/people-picker.xhtml", form, PICKER + "peopleSearchBar:goButton");
        assertEquals(List.of("alice", "bob", "erin", "frank"), names(page, PICKER + AVAILABLE));

        form = Host.form(page, "form");
        form.put(PICKER + AVAILABLE + ":0:select", "on");
        form.put(PICKER + AVAILABLE + ":2:select", "on");
        form.put(PICKER + "peopleSwapBox:htmlForm:moveRight.x", "1");
        form.put(PICKER + "peopleSwapBox:htmlForm:moveRight.y", "1");
        page = Host.post(browser, "/people-picker.xhtml", form);
        assertEquals(List.of("bob", "frank"), names(page, PICKER + AVAILABLE));
        assertEquals(List.of("alice", "erin"), names(page, PICKER + SELECTED));

        form = Host.form(page, "form");
        form.put(PICKER + "applyButton", "OK");
        page = Host.post(browser, "/people-picker.xhtml", form);
        assertEquals(List.of(uri("alice"), uri("erin")), Host.findAll(page, "<li>([^<]*)</li>"));
    }

    @Test
    void emptySearchReachingTheMostResultsSaysSo() throws Exception {
        HttpClient browser = Host.browser();
        Map<String, String> form = Host.form(Host.get(browser, "/people-swapbox.xhtml"), "form");
        form.put("form:search:queryText", "");
        form.put("form:search:maxResults", "2");
        String page = search(browser, "/people-swapbox.xhtml", form, "form:search:goButton");
        assertEquals(2, names(page, "form:swap:htmlForm:availablePrincipalsTable").size());
        assertEquals("The maximum number of results was reached. Refine the search to see other matches.",
                Host.find(page, "availableMessage\">([^<]*)<"));
    }

    /** @return the partial response to the form posted as its Go button's ajax request (execute and render @form) */
    private static String search(HttpClient browser, String path, Map<String, String> form, String goButton)
            throws Exception {
        form.put("javax.faces.source", goButton);
        form.put("javax.faces.partial.ajax", "true");
        form.put("javax.faces.partial.execute", "form");
        form.put("javax.faces.partial.render", "form");
        form.put("javax.faces.behavior.event", "action");
        return Host.post(browser, path, form, "Faces-Request", "partial/ajax");
    }

    /** @return the principal ids in the rows of the table */
    private static List<String> names(String page, String table) {
        return Host.findAll(page, table + ":\\d+:name\"[^>]*>([^<]*)<");
    }

    private static String uri(String user) {
        return Store.instance().byName("user", user).getThingID().toString();
    }
}
