/*
 * Loads locales.xhtml with and without installedOnly and checks each option's value, its style
 * mark for an installed language pack, and its "tag : display name" label.
 */
package com.talrero.caf.faces.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrero.caf.faces.data.i18n.LocaleSelectItemGroupProvider;

import java.net.http.HttpClient;
import java.util.List;

import org.junit.jupiter.api.Test;

class LocaleSelectItemGroupProviderTest {
    /**
     * The attribute fragment the page writes on the option of every locale that has an installed
     * language pack.
     */
    private static final String INSTALLED = " style=\"" + LocaleSelectItemGroupProvider.STYLE_INSTALLED_LOCALE + "\"";

    @Test
    void theLocalesOfInstalledLanguagePacksAreMarked() throws Exception {
        HttpClient browser = Host.browser();
        // the seed installs en, de and fr
        List<String> all = options(Host.get(browser, "/locales.xhtml"));
        List<String> installed = options(Host.get(browser, "/locales.xhtml?installedOnly=true"));

        assertTrue(all.contains("de-DE\"" + INSTALLED + ">de-DE : German (Germany)"));
        assertTrue(all.contains("fr\"" + INSTALLED + ">fr : French"));
        assertTrue(all.contains("es-ES\">es-ES : Spanish (Spain)"));
        assertTrue(installed.contains("fr-FR\"" + INSTALLED + ">fr-FR : French (France)"));
        // Every option of the installed-only list is en, de or fr, with or without a region, and
        // carries the mark.
        assertTrue(installed.stream().allMatch(o -> o.matches("(en|de|fr)(-\\w+)?\"" + INSTALLED + ">.*")),
                installed::toString);
    }

    private static List<String> options(String page) {
        // The capture starts after value=", so an item reads like `fr" style="...">fr : French`,
        // and an unmarked option has `">` straight after its value.
        return Host.findAll(page, "<option value=\"([^<]*)</option>");
    }
}
