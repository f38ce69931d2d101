/*
 * Fetches the Library folder's page with paging and filter query parameters, reading the total
 * from the count paragraph and the child names from the first cell of each table row.
 */
package com.talrero.caf.faces.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpClient;
import java.util.List;

import org.junit.jupiter.api.Test;

class PortalContainerModelTest {
    private static final String FOLDER = "/folder.xhtml?folder=folder.library";

    @Test
    void aFoldersChildrenAreShownTwoAPage() throws Exception {
        HttpClient browser = Host.browser();
        String first = Host.get(browser, FOLDER + "&rows=2&first=0");

        assertEquals("5", Host.find(first, "<p id=\"count\">([^<]*)</p>"));
        assertEquals(List.of("apple.txt", "avocado.png"), names(first));
        // With two rows a page, first=4 starts at the fifth of the five children, so one name
        // remains.
        assertEquals(List.of("notes.doc"), names(Host.get(browser, FOLDER + "&rows=2&first=4")));
    }

    @Test
    void aFilterKeepsTheChildrenWhoseNameHoldsTheTerm() throws Exception {
        HttpClient browser = Host.browser();

        // a term matches anywhere in the name, * stands for any text and the rest for itself
        assertEquals(List.of("apple.txt", "avocado.png", "banana.txt"),
                names(Host.get(browser, FOLDER + "&filter=a*")));
        // as a regular expression n.n would match banana.txt
        assertEquals("0", Host.find(Host.get(browser, FOLDER + "&filter=n.n"), "<p id=\"count\">([^<]*)</p>"));
    }

    private static List<String> names(String page) {
        // Only the td right after each <tr> is taken, so only the name column is read.
        return Host.findAll(page, "<tr>\\s*<td>([^<]*)</td>");
    }
}
