package com.talrero.rtl.encode;

import java.nio.charset.StandardCharsets;

/**
 * Escapes text for one segment or parameter of a URL (UTF-8; a space becomes %20).
 */
public class URLEncoder extends Encoder {
    private static final Encoder INSTANCE = new URLEncoder();

    public static Encoder encoder() {
        return INSTANCE;
    }

    @Override
    public String encode(String s) {
        if (s == null) {
            return null;
        }
        // java.net.URLEncoder writes form encoding, where a space is "+". A "+" in the input is
        // already "%2B", so only spaces turn into %20: "a b+c" gives "a%20b%2Bc".
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
