package com.talrero.rtl.encode;

/**
 * Escapes text for a JavaScript string literal in single or double quotes inside an HTML page.
 */
public class JSEncoder extends Encoder {
    private static final Encoder INSTANCE = new JSEncoder();

    public static Encoder encoder() {
        return INSTANCE;
    }

    @Override
    public String encode(String s) {
        // The backslash is escaped first so existing backslashes stay literal. "/", "<" and ">"
        // are escaped so the text cannot end a surrounding script element.
        return replaceChars(s, "\\'\"\n\r\t/<>", new String[] {"\\\\", "\\'", "\\\"", "\\n", "\\r", "\\t", "\\/", "\\x3C", "\\x3E"});
    }
}
