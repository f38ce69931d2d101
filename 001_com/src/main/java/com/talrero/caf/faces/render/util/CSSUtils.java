package com.talrero.caf.faces.render.util;

import java.util.regex.Pattern;

/**
 * Helpers for the CSS of rendered controls.
 */
public class CSSUtils {
    /** a number with a CSS length unit or percent sign, or 0 */
    private static final Pattern LENGTH = Pattern
            .compile("\\s*(0|[+-]?(\\d+|\\d*\\.\\d+)(px|em|ex|rem|ch|vw|vh|vmin|vmax|cm|mm|in|pt|pc|%))\\s*");

    private CSSUtils() {
    }

    /**
     * @return whether the text is a CSS length, such as <code>300px</code>, <code>2.5em</code> or <code>50%</code>
     */
    public static boolean isValidLength(String s) {
        // The whole text must match, with spaces allowed around it. A plain number other than 0,
        // such as 300, is not a length. Null gives false.
        return s != null && LENGTH.matcher(s).matches();
    }
}
