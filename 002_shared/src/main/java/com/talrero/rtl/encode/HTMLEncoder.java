package com.talrero.rtl.encode;

/**
 * Escapes text for HTML content and attribute values.
 */
public class HTMLEncoder extends Encoder {
    /**
     * One shared instance; it holds no state.
     */
    private static final Encoder INSTANCE = new HTMLEncoder();

    public static Encoder encoder() {
        return INSTANCE;
    }

    @Override
    public String encode(String s) {
        // Each character is handled once, so an inserted "&amp;" is never escaped again. Escaping
        // both quote kinds fits attributes quoted either way.
        return replaceChars(s, "&<>\"'", new String[] {"&amp;", "&lt;", "&gt;", "&quot;", "&#39;"});
    }
}
