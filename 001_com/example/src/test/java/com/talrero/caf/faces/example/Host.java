package com.talrero.caf.faces.example;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.jetty.server.Server;

/**
 * The example host, started once for all tests on a free port, and HTTP requests to it.
 */
final class Host {
    /**
     * Null until the first request; read and set only in the synchronized uri.
     */
    private static Server server;

    private Host() {
    }

    /** Starts the host unless it runs already. */
    static void start() throws Exception {
        // The path is incidental: uri starts the server on its first call.
        uri("/");
    }

    /** @return a browser with its own cookies, so its own portal session */
    static HttpClient browser() {
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    static String get(HttpClient browser, String path) throws Exception {
        // Every GET asks for French. The assertions on localized texts rest on this and on the
        // signed-in user's language.
        return send(browser, HttpRequest.newBuilder(uri(path)).header("Accept-Language", "fr").GET());
    }

    /** @param headers more headers of the request, names and values in turn */
    static String post(HttpClient browser, String path, Map<String, String> form, String... headers)
            throws Exception {
        // Fields are joined in the map's order; form() returns a LinkedHashMap, so this is page
        // order.
        String body = form.entrySet().stream()
                .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "="
                        + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
        HttpRequest.Builder request = HttpRequest.newBuilder(uri(path))
                .header("Content-Type", "application/x-www-form-urlencoded");
        // HttpRequest.Builder.headers rejects an empty or odd-length array, hence the guard. Names
        // and values alternate.
        return send(browser, ((headers.length > 0) ? request.headers(headers) : request)
                .POST(HttpRequest.BodyPublishers.ofString(body)));
    }

    /**
     * @return the fields of the page's form as a browser submits them, without its buttons; the view state is the one
     *         the page (or a partial response) carries
     */
    static Map<String, String> form(String page, String formId) {
        // (?s) lets the form span lines. The match is non-greedy, ending at the first </form>.
        String form = find(page, "(?s)(<form id=\"" + formId + "\".*?</form>)");
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (Matcher input = Pattern.compile("<input([^>]*)>").matcher(form); input.find();) {
            Map<String, String> a = attributes(input.group(1));
            // An input without a type is a text field.
            String type = a.getOrDefault("type", "text");
            // Buttons are left out so that the caller adds the one it clicks. An unchecked box is
            // not sent.
            if (a.containsKey("name") && !type.matches("submit|image|button")
                    && (!type.equals("checkbox") || a.containsKey("checked"))) {
                // A checked box is sent as "on", and an input without a value as "".
                fields.put(a.get("name"), type.equals("checkbox") ? "on" : a.getOrDefault("value", ""));
            }
        }
        for (Matcher select = Pattern.compile("(?s)<select([^>]*)>(.*?)</select>").matcher(form); select.find();) {
            List<String> options = findAll(select.group(2), "<option([^>]*)>");
            // options.get(0) is evaluated even when an option is selected, so a select without
            // options fails here.
            String chosen = options.stream().filter(o -> o.contains("selected=")).findFirst().orElse(options.get(0));
            fields.put(attributes(select.group(1)).get("name"), attributes(chosen).get("value"));
        }
        // A partial response carries the view state in a CDATA update. When found, it replaces the
        // one taken from the hidden input above.
        Matcher state = Pattern.compile("javax.faces.ViewState:0\"><!\\[CDATA\\[([^\\]]*)").matcher(page);
        if (state.find()) {
            fields.put("javax.faces.ViewState", state.group(1));
        }
        return fields;
    }

    private static Map<String, String> attributes(String tag) {
        Map<String, String> attributes = new HashMap<String, String>();
        // Only double-quoted values are read. Names may hold ':', '.' and '-', and a repeated name
        // keeps its last value.
        for (Matcher m = Pattern.compile("([\\w:.-]+)=\"([^\"]*)\"").matcher(tag); m.find();) {
            attributes.put(m.group(1), m.group(2));
        }
        return attributes;
    }

    /** @return the first group of the pattern's first match in the page */
    static String find(String page, String regex) {
        Matcher m = Pattern.compile(regex).matcher(page);
        if (!m.find()) {
            // The message holds the whole page so that a failure shows what was there.
            throw new AssertionError("No " + regex + " in " + page);
        }
        return m.group(1);
    }

    /** @return the first group of each match of the pattern in the page, in order */
    static List<String> findAll(String page, String regex) {
        List<String> found = new ArrayList<String>();
        // No match gives an empty list.
        for (Matcher m = Pattern.compile(regex).matcher(page); m.find();) {
            found.add(m.group(1));
        }
        return found;
    }

    /**
     * Synchronized so that concurrent tests start only one server.
     */
    private static synchronized URI uri(String path) throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port, and ExampleHost.port reads the bound one.
            server = ExampleHost.start(0);
        }
        return URI.create("http://127.0.0.1:" + ExampleHost.port(server) + path);
    }

    private static String send(HttpClient browser, HttpRequest.Builder request) throws Exception {
        HttpResponse<String> response = browser.send(request.build(), HttpResponse.BodyHandlers.ofString());
        // The client follows no redirects by default, so a 3xx response fails here as well.
        if (response.statusCode() != 200) {
            throw new AssertionError(response.statusCode() + " " + response.body());
        }
        return response.body();
    }
}
