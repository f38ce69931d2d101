package com.talrero.rtl.encode;

/**
 * Escapes the characters that have a meaning in a regular expression, so the text matches itself.
 */
public class RegexpEncoder extends Encoder {
    private static final Encoder INSTANCE = new RegexpEncoder();
    /**
     * Each of these gets a backslash in front, the backslash included. Java regular expressions
     * allow a backslash before any non-letter, so escaping one that is not special here does no
     * harm.
     */
    private static final String SPECIAL = "\\.[]{}()<>*+-=!?^$|";

    public static Encoder encoder() {
        return INSTANCE;
    }

    @Override
    public String encode(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (SPECIAL.indexOf(c) >= 0) {
                // Example: "a.b*" becomes "a\.b\*".
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
