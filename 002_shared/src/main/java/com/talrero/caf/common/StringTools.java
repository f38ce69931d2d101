package com.talrero.caf.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

/**
 * String helpers shared by the portal parts.
 */
public class StringTools {
    /** The encoding used where no other one is given. */
    public static final String SYSTEM_ENCODING = "UTF-8";

    private StringTools() {
    }

    /**
     * @return true when the string is null or has no characters
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * @return true when the string has at least one character
     */
    public static boolean notEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * Compares two strings, either of which may be null.
     */
    public static boolean equals(String a, String b, boolean ignoreCase) {
        if (a == null || b == null) {
            // Two nulls are equal; a null and a non-null never are.
            return a == b;
        }
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    /**
     * Replaces every occurrence of {@code from} in {@code s} with {@code to}.
     */
    public static String change(String s, String from, String to) {
        // A null or empty from returns s unchanged, and a null to deletes every occurrence.
        if (s == null || isEmpty(from)) {
            return s;
        }
        return s.replace(from, to == null ? "" : to);
    }

    /**
     * Splits {@code s} at any of the characters of {@code delim}.
     *
     * @param returnDelims whether each delimiter is also returned as an element of its own
     */
    public static List<String> getDelimitedList(String s, String delim, boolean returnDelims) {
        List<String> list = new ArrayList<String>();
        if (s != null) {
            // Each character of delim is a delimiter on its own, and no empty token is ever
            // returned between adjacent delimiters.
            StringTokenizer tok = new StringTokenizer(s, delim, returnDelims);
            while (tok.hasMoreTokens()) {
                list.add(tok.nextToken());
            }
        }
        return list;
    }

    /**
     * Joins the elements of a collection with a separator.
     */
    public static String toString(Collection<?> c, String separator) {
        StringBuilder sb = new StringBuilder();
        if (c != null) {
            for (Object o : c) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                // A null element is appended as the text "null".
                sb.append(o);
            }
        }
        return sb.toString();
    }
}
