package com.talrero.caf.faces.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talrero.portal.standin.Store;

import java.net.http.HttpClient;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The principal picker (principal-picker.xhtml) and the resource picker (resource-picker.xhtml), each applying what
 * was picked to its page's target, which the page lists. The keywords match no user that other tests add.
 */
class PickerDialogsTest {
    /**
     * Client id prefix of the picker dialog inside the form.
     */
    private static final String PICKER = "form:picker:";

    @Test
    void principalPickerAppliesUsersAndAGroupFoundByKeyword() throws Exception {
        HttpClient browser = Host.browser();
        String page = Host.get(browser, "/principal-picker.xhtml");
        // The keyword corp with type 0 lists users only.
        page = search(browser, page, "corp", "0");
        assertEquals(List.of("carol", "dave", "erin", "frank"), names(page, "availablePrincipalsListBox"));

        // Rows 0 and 2 of carol, dave, erin, frank are carol and erin, which leave the available
        // list.
        page = add(browser, page, 0, 2);
        assertEquals(List.of("dave", "frank"), names(page, "availablePrincipalsListBox"));
        assertEquals(List.of("carol", "erin"), names(page, "selectedPrincipalsListBox"));

        page = search(browser, page, "sales", "1");
        assertEquals(List.of("sales"), names(page, "availablePrincipalsListBox"));
        // The selection made before the second search is kept, and sales is added after it.
        page = add(browser, page, 0);
        assertEquals(List.of("carol", "erin", "sales"), names(page, "selectedPrincipalsListBox"));

        Map<String, String> form = Host.form(page, "form");
        form.put(PICKER + "applyButton", "OK");
        page = Host.post(browser, "/principal-picker.xhtml", form);
        // Applying lists the picked principals as the URIs of their things, in the order they were
        // selected.
        assertEquals(List.of(uri("user", "carol"), uri("user", "erin"), uri("group", "sales")), picked(page));
    }

    @Test
    void resourcePickerAppliesItemsCheckedInTwoFolders() throws Exception {
        HttpClient browser = Host.browser();
        // the root's folders (other tests add some)
        String page = click(browser, Host.get(browser, "/resource-picker.xhtml"), "resTable", "Public");
        assertEquals(List.of("welcome.txt", "plan.pdf"), names(page, "resTable"));
        // checked, then the folder left: the item is kept among those of other folders
        Map<String, String> form = Host.form(page, "form");
        form.put(PICKER + "resTable:0:select", "on");
        // A command link is submitted as its client id mapped to itself.
        form.put(PICKER + "upLink", PICKER + "upLink");
        page = Host.post(browser, "/resource-picker.xhtml", form);
        assertEquals(List.of("welcome.txt"), names(page, "othersResTable"));

        page = click(browser, page, "resTable", "Library");
        form = Host.form(page, "form");
        // Row 2 of the Library folder is banana.txt, after apple.txt and avocado.png.
        form.put(PICKER + "resTable:2:select", "on");
        form.put(PICKER + "applyButton", "OK");
        page = Host.post(browser, "/resource-picker.xhtml", form);
        // The item checked in the open folder comes before the one kept from Public.
        assertEquals(List.of(uri("content", "banana.txt"), uri("content", "welcome.txt")), picked(page));
    }

    /**
     * @return the page after searching principals of the type (0 users, 1 groups) for the keywords, with Enter: the
     *         form's first button, the dialog's one Go
     */
    private static String search(HttpClient browser, String page, String keywords, String type) throws Exception {
        // Captures the id of a submit input; the id attribute must come first in the tag.
        String button = "<input id=\"([^\"]*)\" type=\"submit\"";
        // The search button must be the only Go button, since the Enter key sends the first submit
        // button found.
        assertEquals(List.of(PICKER + "searchButton"), Host.findAll(page, button + "[^>]*value=\"Go\""));
        Map<String, String> form = Host.form(page, "form");
        form.put(PICKER + "queryText", keywords);
        form.put(PICKER + "searchType", type);
        form.put(Host.find(page, button), "Go");
        return Host.post(browser, "/principal-picker.xhtml", form);
    }

    /** @return the page after adding the principals found in the rows to the selected ones */
    private static String add(HttpClient browser, String page, int... rows) throws Exception {
        Map<String, String> form = Host.form(page, "form");
        for (int row : rows) {
            // A checked checkbox without a value attribute is sent as on.
            form.put(PICKER + "availablePrincipalsListBox:" + row + ":select", "on");
        }
        form.put(PICKER + "addButton", ">");
        return Host.post(browser, "/principal-picker.xhtml", form);
    }

    /** @return the page after clicking the link of the table's row of that name */
    private static String click(HttpClient browser, String page, String table, String name) throws Exception {
        // indexOf gives -1 when no row has the name, so the link id then matches no link in the
        // table.
        String link = PICKER + table + ":" + names(page, table).indexOf(name) + ":open";
        Map<String, String> form = Host.form(page, "form");
        form.put(link, link);
        return Host.post(browser, "/resource-picker.xhtml", form);
    }

    /** @return the names in the rows of the dialog's table */
    private static List<String> names(String page, String table) {
        // A row shows its name as plain text, or as an open link for a folder.
        return Host.findAll(page, PICKER + table + ":\\d+:(?:name|open)\"[^>]*>([^<]*)<");
    }

    private static List<String> picked(String page) {
        // Every list item on the page, which is where the page lists its target's picked items.
        return Host.findAll(page, "<li>([^<]*)</li>");
    }

    private static String uri(String xtype, String name) {
        // The URI of the stored thing of that type and name.
        return Store.instance().byName(xtype, name).getThingID().toString();
    }
}
