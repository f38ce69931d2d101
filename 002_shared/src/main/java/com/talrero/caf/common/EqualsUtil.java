package com.talrero.caf.common;

/**
 * Null-safe equality.
 */
public class EqualsUtil {
    private EqualsUtil() {
    }

    /**
     * @return true when both are null or {@code a.equals(b)}
     */
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
