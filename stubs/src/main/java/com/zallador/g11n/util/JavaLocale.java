/*
 * Stand-in for the product's globalization library (java-locale): the locales it knows, here the Java runtime's.
 */
package com.zallador.g11n.util;

import java.util.Iterator;
import java.util.Locale;
import java.util.TreeSet;

public class JavaLocale {
    private JavaLocale() {
    }

    /**
     * @return the RFC 3066 codes (language, or language-country) of the Java runtime's locales, in code order
     */
    public static Iterator<String> getAvailableAsRfc3066() {
        TreeSet<String> codes = new TreeSet<String>();
        for (Locale locale : Locale.getAvailableLocales()) {
            if (!locale.getLanguage().isEmpty() && locale.getScript().isEmpty() && locale.getVariant().isEmpty()
                    && !locale.hasExtensions()) {
                codes.add(locale.toLanguageTag());
            }
        }
        return codes.iterator();
    }
}
