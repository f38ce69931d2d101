package com.talrero.caf.faces.example;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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
    private static Server server;

    private Host() {
    }

    /** Starts the host unless it runs already. */
    static void start() throws Exception {
        uri("/");
    }

    /** @return a browser with its own cookies, so its own portal session */
    static HttpClient browser() {
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    static String get(HttpClient browser, String path) throws Exception {
        return send(browser, HttpRequest.newBuilder(uri(path)).header("Accept-Language", "fr").GET());
    }

    static String post(HttpClient browser, String path, Map<String, String> form) throws Exception {
        String body = form.entrySet().stream()
                .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "="
                        + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
        return send(browser, HttpRequest.newBuilder(uri(path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body)));
    }

    /** @return the first group of the pattern's first match in the page */
    static String find(String page, String regex) {
        Matcher m = Pattern.compile(regex).matcher(page);
        if (!m.find()) {
            throw new AssertionError("No " + regex + " in " + page);
        }
        return m.group(1);
    }

    /** @return the first group of each match of the pattern in the page, in order */
    static List<String> findAll(String page, String regex) {
        List<String> found = new ArrayList<String>();
        for (Matcher m = Pattern.compile(regex).matcher(page); m.find();) {
            found.add(m.group(1));
        }
        return found;
    }

    private static synchronized URI uri(String path) throws Exception {
        if (server == null) {
            server = ExampleHost.start(0);
        }
        return URI.create("http://127.0.0.1:" + ExampleHost.port(server) + path);
    }

    private static String send(HttpClient browser, HttpRequest.Builder request) throws Exception {
        HttpResponse<String> response = browser.send(request.build(), HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() != 200) {
            throw new AssertionError(response.statusCode() + " " + response.body());
        }
        return response.body();
    }
}
