package com.talrero.rtl.encode;

/**
 * Escapes text for XML content and attribute values.
 */
public class XMLEncoder extends Encoder {
    private static final Encoder INSTANCE = new XMLEncoder();

    public static Encoder encoder() {
        return INSTANCE;
    }

    @Override
    public String encode(String s) {
        // &apos; is one of XML's predefined entities, so both quote kinds are escaped.
        return replaceChars(s, "&<>\"'", new String[] {"&amp;", "&lt;", "&gt;", "&quot;", "&apos;"});
    }
}
