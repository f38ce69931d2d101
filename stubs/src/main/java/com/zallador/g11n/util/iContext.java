/*
 * Stand-in for the product's globalization library: the cultural context of a locale. The portal writes the pages
 * of every locale in UTF-8.
 */
package com.zallador.g11n.util;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class iContext implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Locale locale;

    public iContext(Locale locale) {
        this.locale = locale;
    }

    /**
     * @return the character encoding of the locale's pages
     */
    public String getEncoding() {
        return StandardCharsets.UTF_8.name();
    }
}
