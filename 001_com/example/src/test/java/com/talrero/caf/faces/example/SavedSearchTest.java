/*
 * Exercises saved searches two ways: through the savedsearches page, with alice and bob each
 * posting its form from their own HttpClient, and through DboSavedSearchProvider called directly
 * on the test thread. The page test covers who sees which searches and who may save public ones,
 * as well as updates, deletions and the refusal of an empty name. The direct tests save searches
 * for principals given by store URI and read them back by principal or by id, then wrap them in
 * SavedSearchView. signInAlice and signOut bracket each test with alice as the thread's current
 * portal user.
 */
package com.talrero.caf.faces.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrero.caf.faces.search.query.DefaultSearchQueryFactory;
import com.talrero.caf.faces.search.saved.DboSavedSearchProvider;
import com.talrero.caf.faces.search.saved.ISavedSearch;
import com.talrero.caf.faces.search.saved.SavedSearchView;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.standin.Store;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.net.http.HttpClient;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SavedSearchTest {
    private static final String PAGE = "/savedsearches.xhtml";

    /** The host is up, and alice is the current user of the test's thread (the direct calls' user). */
    @BeforeEach
    void signInAlice() throws Exception {
        Host.get(Host.browser(), "/index.xhtml"); // the host is up
        PortalSystem.getComponentProvider(IContextProvider.class).acquireContext("alice");
    }

    @AfterEach
    void signOut() {
        // Cleared so that no later test on this thread runs as alice.
        PortalSystem.getComponentProvider(IContextProvider.class).setCurrentContext(null);
    }

    @Test
    void aUsersSearchesAreHisOwnUnlessPublic() throws Exception {
        HttpClient alice = Host.browser();
        String page = Host.get(alice, PAGE + "?username=alice&password=alice");
        // Each submit posts into the page the previous one returned, so the list reflects both
        // saves.
        page = submit(alice, page, "save", "Open orders", "Not shipped", "status=open", false);
        page = submit(alice, page, "save", "Big customers", "Top revenue", "revenue=high", true);
        // Each entry is name|description|terms|visibility.
        assertEquals(List.of("Big customers|Top revenue|revenue=high|public",
                "Open orders|Not shipped|status=open|private"), searches(page));

        // bob sees the public search only; he may not save public ones: his is saved as his own
        HttpClient bob = Host.browser();
        String bobsPage = Host.get(bob, PAGE + "?username=bob&password=bob");
        assertEquals(List.of("Big customers|Top revenue|revenue=high|public"), searches(bobsPage));
        bobsPage = submit(bob, bobsPage, "save", "Late payers", "", "due=past", true);
        assertEquals(List.of("Big customers|Top revenue|revenue=high|public", "Late payers||due=past|private"),
                searches(bobsPage));

        page = submit(alice, Host.get(alice, PAGE), "update", "Open orders", "Not yet shipped", "status=open", false);
        assertEquals(List.of("Big customers|Top revenue|revenue=high|public",
                "Open orders|Not yet shipped|status=open|private"), searches(page));

        // Deleting the public search by name removes it from bob's list too, leaving only his own.
        submit(alice, page, "delete", "Big customers", "", "", true);
        assertEquals(List.of("Late payers||due=past|private"), searches(Host.get(bob, PAGE)));

        // an empty name is submitted as null, which the provider refuses with its message
        AssertionError refused = assertThrows(AssertionError.class,
                () -> submit(alice, Host.get(alice, PAGE), "save", "", "", "x=1", false));
        // The refusal surfaces as an AssertionError raised out of submit, whose message carries
        // the provider's text.
        assertTrue(refused.getMessage().contains("The name of a saved search is required"), refused.getMessage());
        // The failed save leaves the list as it was: only alice's updated search.
        assertEquals(List.of("Open orders|Not yet shipped|status=open|private"), searches(Host.get(alice, PAGE)));
    }

    @Test
    void theSearchesListedAreThoseOfThePrincipalAsked() {
        // Each direct test gives its provider its own second argument, Principals or Views, and
        // reads back only searches it saved itself.
        DboSavedSearchProvider provider = new DboSavedSearchProvider(new DefaultSearchQueryFactory(), "Principals");
        provider.saveSearch(search(provider, "Mine", false), user("alice"));
        provider.saveSearch(search(provider, "Yours", false), user("bob"));

        // Looked up by user, each list holds just the one private search saved for that user.
        assertEquals("[Mine]", names(provider.getSavedSearches(user("alice"))));
        assertEquals("[Yours]", names(provider.getSavedSearches(user("bob"))));
    }

    @Test
    void aSavedSearchsViewTellsWhetherItIsPublic() throws Exception {
        DboSavedSearchProvider provider = new DboSavedSearchProvider(new DefaultSearchQueryFactory(), "Views");
        provider.saveSearch(search(provider, "Everyone's", true), user("alice"));
        provider.saveSearch(search(provider, "Alice's", false), user("alice"));

        // The public search is looked up with a null principal, the private one with its owner's
        // URI.
        SavedSearchView everyones = new SavedSearchView(provider.getSavedSearchByID(null, "Everyone's"));
        SavedSearchView alices = new SavedSearchView(provider.getSavedSearchByID(user("alice"), "Alice's"));
        // The property map holds exactly these four keys; sorting them makes the comparison ignore
        // map order.
        assertEquals("[description, global, lastModifiedDate, name]", everyones.getProperties().keySet().stream()
                .sorted().collect(Collectors.toList()).toString());
        // typeString comes from getProperty, not the map: System search for the public one, User
        // search for the private one.
        assertEquals("Everyone's|About Everyone's|true|System search", view(everyones));
        assertEquals("Alice's|About Alice's|false|User search", view(alices));
    }

    /**
     * Sets the pressed button's value and the three text fields; the public checkbox is set to on
     * or removed, since a browser leaves an unchecked box out of its post.
     */
    private static String submit(HttpClient browser, String page, String button, String name, String description,
            String terms, boolean isPublic) throws Exception {
        Map<String, String> form = Host.form(page, "form");
        form.putAll(Map.of("form:" + button, button, "form:name", name, "form:description", description,
                "form:terms", terms));
        if (isPublic) {
            form.put("form:public", "on");
        } else {
            form.remove("form:public");
        }
        return Host.post(browser, PAGE, form);
    }

    private static List<String> searches(String page) {
        // Matching only inside the searches list keeps other li elements on the page out of the
        // result.
        return Host.findAll(Host.find(page, "<ul id=\"searches\">(.*?)</ul>"), "<li>([^<]*)</li>");
    }

    private static ISavedSearch search(DboSavedSearchProvider provider, String name, boolean isPublic) {
        ISavedSearch search = provider.createSavedSearch();
        search.setDisplayName(name);
        search.setDescription("About " + name);
        search.setPublic(isPublic);
        return search;
    }

    private static IURI user(String name) {
        // A user's store URI, the form in which the provider takes a principal.
        return Store.instance().byName("user", name).getThingID();
    }

    private static String names(ISavedSearch[] searches) {
        return Arrays.stream(searches).map(ISavedSearch::getDisplayName).collect(Collectors.toList()).toString();
    }

    private static String view(SavedSearchView view) throws Exception {
        Map<String, Object> p = view.getProperties();
        return p.get("name") + "|" + p.get("description") + "|" + p.get("global") + "|"
                + view.getProperty("typeString");
    }
}
