package com.talrero.rtl.encode;

/**
 * Escapes text for one kind of output.
 */
public abstract class Encoder {
    /**
     * @return {@code s} escaped; null stays null
     */
    public abstract String encode(String s);

    /**
     * Writes each character of {@code s}, or its replacement when {@code replacements} has one.
     */
    protected static String replaceChars(String s, String chars, String[] replacements) {
        if (s == null) {
            return null;
        }
        // Sized for the input; it grows when replacements are longer than the characters they
        // replace.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // chars and replacements are parallel: the character at index i is written as
            // replacements[i], so both must have the same length.
            int index = chars.indexOf(c);
            if (index >= 0) {
                sb.append(replacements[index]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
