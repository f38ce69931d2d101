/*
 * Stand-in for the product's globalization library: lays out a postal address in lines, as the address's country
 * (else the country of the context's locale) writes it: "<postal code> <city>" in continental Europe, "<city>, <state
 * or province> <postal code>" elsewhere; the last line names the country in the language of the context's locale.
 */
package com.zallador.g11n.text.formatter;

import com.zallador.g11n.util.iContext;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AddressFormatter {
    private static final List<String> POSTAL_CODE_FIRST = Arrays.asList("AT", "BE", "CH", "DE", "DK", "ES", "FI",
            "FR", "IT", "NL", "NO", "PL", "PT", "SE");

    private iContext context = new iContext(Locale.getDefault());
    private String lineBreak = "\n";

    public void setIContext(iContext context) {
        this.context = context;
    }

    public void setLineBreak(String lineBreak) {
        this.lineBreak = lineBreak;
    }

    /**
     * @return the lines of the address that are not empty, separated by the line break
     */
    public String getFormattedResultInline(AddressStyleEntity e) {
        Locale locale = context.getJavaLocale(false);
        String country = (e.countryRegionID != null && !e.countryRegionID.trim().isEmpty())
                ? e.countryRegionID.trim().toUpperCase(Locale.ROOT) : locale.getCountry();
        String state = (e.addressState != null) ? e.addressState : e.addressProvince;
        String cityLine = POSTAL_CODE_FIRST.contains(country) ? NameFormatter.join(" ", e.postalCode, e.city)
                : NameFormatter.join(" ", NameFormatter.join(", ", e.city, state), e.postalCode);
        String countryName = (e.countryRegionID != null) ? new Locale("", country).getDisplayCountry(locale) : null;
        return NameFormatter.join(lineBreak, e.addressLine1, e.addressLine2, cityLine, countryName);
    }
}
