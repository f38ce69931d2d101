/*
 * Drives directory.xhtml through Host, one new browser per page, and reads the page's lists out of
 * `<ul id="...">` elements: keyword and typed searches, a search over more than one page of users,
 * attribute filters, and the members, groups, roles and attributes of a principal. The query
 * parameters choose the search (search, q, dir, type, filter, or) or the principal to show.
 * Results are compared as exact lists, so both their order and the absence of repeats are checked.
 */
package com.talrero.caf.faces.example;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrero.caf.faces.data.dir.PrincipalAttributeValueSource;
import com.talrero.portal.standin.Store;
import com.talrero.portal.standin.Thing;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The directory page: searches over the seed's two directory services (system and corporate), and principal models.
 */
class DirectoryTest {
    @Test
    void keywordSearchMergesTheDirectoriesInNameOrder() throws Exception {
        // With no dir parameter both directories are searched and the hits are merged by name;
        // restricting to the corporate directory drops alice and bob, so those two come from the
        // other directory.
        assertEquals(List.of("alice", "bob", "erin", "frank"), results("search=directory&q=er"));
        // The dir parameter takes the directory's thing ID as a string, URL-encoded because it
        // goes into the query.
        String corporate = Store.instance().find("dir.corporate").getThingID().toString();
        assertEquals(List.of("erin", "frank"), results("search=directory&q=er&dir=" + encode(corporate)));
    }

    @Test
    void searchTypeChoosesUsersGroupsOrRoles() throws Exception {
        // The same keyword "s" gives users for type 0 and groups for type 1, so type alone decides
        // which kind of principal is searched.
        assertEquals(List.of("erin", "frank", "guest"), results("search=people&type=0&q=s"));
        assertEquals(List.of("sales", "staff"), results("search=people&type=1&q=s"));
        assertEquals(List.of("managers"), results("search=people&type=2&q=man"));
    }

    @Test
    void resultsOfSeveralPagesSkipNone() throws Exception {
        // Loading a page first starts the host through Host's lazy start, before the store is read
        // and written.
        page("");
        Thing corporate = Store.instance().find("dir.corporate");
        List<String> bulk = new ArrayList<String>();
        // %03d zero-pads, so bulk000 to bulk119 sort as strings in numeric order, and the expected
        // list is already in name order; the lookup before create lets the loop run again against
        // the same store without adding duplicate users.
        for (int i = 0; i < 120; i++) {
            bulk.add(String.format("bulk%03d", i));
            if (Store.instance().byName("user", bulk.get(i)) == null) {
                Store.instance().create("user", corporate, bulk.get(i), Collections.emptyMap());
            }
        }
        // Both search kinds must return all 120 users in order, so no user is lost or repeated at
        // a page boundary.
        assertEquals(bulk, results("search=directory&q=bulk"));
        assertEquals(bulk, results("search=people&q=bulk"));
    }

    @Test
    void attributeFiltersCombineWithAndOrOr() throws Exception {
        // Each attribute item reads "source|title|value", where source is the provider URI, a
        // semicolon and the attribute name.
        List<String> attributes = items(page("principal=carol"), "attributes");
        String department = source(attributes, "|Department|");
        // A filter is "source=value", URL-encoded: here department equals Sales and job title
        // equals manager.
        String filters = "&filter=" + encode(department + "=Sales") + "&filter="
                + encode(source(attributes, "|Job title|") + "=manager");

        // Filters combine with AND by default, which leaves only carol; or=true accepts a
        // principal matching either filter, which adds dave and erin.
        assertEquals(List.of("carol"), results("search=people" + filters));
        assertEquals(List.of("carol", "dave", "erin"), results("search=people&or=true" + filters));
        // The provider part before the semicolon is empty, and the trailing * matches any name
        // that starts with "car".
        assertEquals(List.of("carol"), results("search=people&filter=" + encode(";name=car*")));
        // the search keys its filters by their value source: equal sources must hash alike
        PrincipalAttributeValueSource byAlias = new PrincipalAttributeValueSource("pap.user.profile;department");
        PrincipalAttributeValueSource listed = new PrincipalAttributeValueSource(department);
        assertEquals(byAlias, listed);
        assertEquals(byAlias.hashCode(), listed.hashCode());
    }

    @Test
    void principalModelsGiveMembersMembershipsAndAttributeTitles() throws Exception {
        // A group's members; managers below also lists the group staff among its members.
        assertEquals(List.of("alice", "bob"), items(page("principal=staff"), "members"));
        String managers = page("principal=managers");
        assertEquals("managers|managers|", Host.find(managers, "<p id=\"principal\">([^<]*)</p>"));
        assertEquals(List.of("carol", "erin", "staff"), items(managers, "members"));
        String alice = page("principal=alice");
        assertEquals(List.of("everyone", "staff"), items(alice, "groups"));
        assertEquals(List.of("managers"), items(alice, "roles"));

        // The provider's thing ID is the prefix of the department source, while firstName has an
        // empty provider part.
        String pap = Store.instance().find("pap.user.profile").getThingID().toString();
        List<String> carol = items(page("principal=carol"), "attributes");
        assertTrue(carol.containsAll(List.of(";firstName|First name|Carol", pap + ";department|Department|Sales")),
                carol.toString());
        // in the language of the user who reads them (alice: de)
        carol = items(page("principal=carol&username=alice&password=alice"), "attributes");
        // Host.get always sends Accept-Language fr, so the German titles show that the language
        // follows the signed-in user and not the request header.
        assertTrue(carol.containsAll(List.of(";firstName|Vorname|Carol", pap + ";department|Abteilung|Sales")),
                carol.toString());
    }

    /**
     * A new browser has no session cookie, so the page is seen by a guest unless the query holds a
     * username and password.
     */
    private static String page(String query) throws Exception {
        return Host.get(Host.browser(), "/directory.xhtml?" + query);
    }

    private static List<String> results(String query) throws Exception {
        return items(page(query), "results");
    }

    /** @return the texts of the items of the page's list of that id */
    private static List<String> items(String page, String id) {
        // The list body is found first, with (?s) so it may span lines, and only then its items;
        // Host.find fails the test when no list has that id.
        return Host.findAll(Host.find(page, "(?s)<ul id=\"" + id + "\">(.*?)</ul>"), "<li>([^<]*)</li>");
    }

    /** @return the value source (provider URI;attribute name) of the attribute item holding the text */
    private static String source(List<String> attributes, String text) {
        // orElseThrow fails when no item holds the text; the pipe is escaped because split takes a
        // regex.
        return attributes.stream().filter(a -> a.contains(text)).findFirst().orElseThrow().split("\\|")[0];
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, UTF_8);
    }
}
