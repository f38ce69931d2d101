package com.talrero.caf.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns lists and maps into one line of text and back.
 * <p>
 * Elements are separated by ',', a map's keys and values by '='; those characters, and '%', '~',
 * '{' and '}', are written as %XX inside an element, so the text can sit inside a '~'-delimited record.
 */
public class ListTools {
    /**
     * '%' must be escaped too, or a literal "%2C" inside an element would read back as ','.
     */
    private static final String SPECIAL = "%,=~{}";

    private ListTools() {
    }

    /**
     * @return the elements' string values, separated by ','
     */
    public static String collectionToString(Collection<?> c) {
        StringBuilder sb = new StringBuilder();
        if (c != null) {
            for (Object o : c) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                // A null element is written as "null" and reads back as the string "null".
                sb.append(escape(String.valueOf(o)));
            }
        }
        return sb.toString();
    }

    /**
     * Reverses {@link #collectionToString(Collection)}.
     */
    public static List<String> stringToList(String s) {
        List<String> list = new ArrayList<String>();
        if (s != null && s.length() > 0) {
            // The -1 limit keeps trailing empty elements, so "a," gives [a, ""]. An empty text
            // gives an empty list, as does a collection of one empty string.
            for (String item : s.split(",", -1)) {
                list.add(unescape(item));
            }
        }
        return list;
    }

    /**
     * @return {@code {key=value,...}}; an empty or null map gives {@code {}}
     */
    public static String mapToString(Map<String, ?> map) {
        StringBuilder sb = new StringBuilder("{");
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                if (sb.length() > 1) {
                    sb.append(',');
                }
                sb.append(escape(entry.getKey())).append('=').append(escape(String.valueOf(entry.getValue())));
            }
        }
        return sb.append('}').toString();
    }

    /**
     * Reverses {@link #mapToString(Map)}; the values come back as strings.
     */
    public static Map<String, ?> stringToMap(String s) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (s != null) {
            // Braces are stripped only when both are present; text without them is read as the
            // body itself.
            String body = s.startsWith("{") && s.endsWith("}") ? s.substring(1, s.length() - 1) : s;
            // Only raw commas split, as escaped ones stay in their element. The first '='
            // separates key from value, and an item without '=', such as the empty body of "{}",
            // is skipped.
            for (String item : body.split(",")) {
                int eq = item.indexOf('=');
                if (eq >= 0) {
                    map.put(unescape(item.substring(0, eq)), unescape(item.substring(eq + 1)));
                }
            }
        }
        return map;
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (SPECIAL.indexOf(c) >= 0) {
                // Two hex digits per character; for example, ',' becomes %2C and '=' becomes %3D.
                sb.append('%').append(String.format("%02X", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A '%' without two characters after it is kept as it is; the two characters must be
            // hex, or parseInt throws NumberFormatException.
            if (c == '%' && i + 2 < s.length()) {
                sb.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
