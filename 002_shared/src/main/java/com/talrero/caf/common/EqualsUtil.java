package com.talrero.caf.common;

import java.util.Objects;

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
        // Two nulls are equal; a null and a non-null never are.
        return Objects.equals(a, b);
    }
}
