/*
 * Stand-in for the product's globalization library: the cultural context of a locale. The portal writes the pages
 * of every locale in UTF-8.
 */
package com.zallador.g11n.util;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class iContext implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Locale locale;

    /**
     * @param localeCode an RFC 3066 code (de-DE) or a Java locale name (de_DE)
     */
    public iContext(String localeCode) {
        locale = Locale.forLanguageTag(localeCode.replace('_', '-'));
    }

    public iContext(Locale locale) {
        this.locale = locale;
    }

    /**
     * @return the Java locale of the context
     */
    public Locale getJavaLocale(boolean b) {
        return locale;
    }

    /**
     * @return the name of the locale in the language of inLocale
     */
    public String getDisplayName(Locale inLocale) {
        return locale.getDisplayName(inLocale);
    }

    /**
     * @return the character encoding of the locale's pages
     */
    public String getEncoding() {
        return StandardCharsets.UTF_8.name();
    }

    /**
     * @return the locale's short date pattern (SimpleDateFormat)
     */
    public String getDatePattern() {
        return ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale)).toPattern();
    }

    /**
     * @return the locale's short time pattern (SimpleDateFormat)
     */
    public String getTimePattern() {
        return ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT, locale)).toPattern();
    }
}
