/*
 * Stand-in for the product's globalization library: lays out a person's name as the language of the context's locale
 * writes it: the family name first in Chinese, Japanese, Korean, Hungarian and Vietnamese, last in other languages.
 */
package com.zallador.g11n.text.formatter;

import com.zallador.g11n.util.iContext;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class NameFormatter {
    private static final List<String> FAMILY_NAME_FIRST = Arrays.asList("zh", "ja", "ko", "hu", "vi");

    private iContext context = new iContext(Locale.getDefault());

    public void setIContext(iContext context) {
        this.context = context;
    }

    /**
     * @return on one line, the title, the given, middle and family names in the order of the locale's language (the
     *         parts that are given, separated by spaces), and the suffix after a comma
     */
    public String getFormattedResultInline(NameStyleEntity e) {
        boolean familyFirst = FAMILY_NAME_FIRST.contains(context.getJavaLocale(false).getLanguage());
        String name = join(" ", e.userTitle, familyFirst ? e.lastName : e.firstName,
                familyFirst ? e.firstName : e.middleName, familyFirst ? e.middleName : e.lastName);
        return join(", ", name, e.nameSuffix);
    }

    /** @return the parts that are not empty, joined by the separator */
    static String join(String separator, String... parts) {
        return Arrays.stream(parts).filter(p -> p != null && !p.trim().isEmpty()).map(String::trim)
                .collect(Collectors.joining(separator));
    }
}
