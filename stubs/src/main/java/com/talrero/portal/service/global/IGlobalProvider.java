/*
 * Stand-in for the portal server (MWS) API: the portal's global settings (locales, language packs).
 */
package com.talrero.portal.service.global;

import java.util.Locale;

public interface IGlobalProvider {
    /** @return the locale of users who have not chosen one */
    Locale getDefaultLocale();

    /** @return the locale the portal stores its own data in */
    Locale getPortalSystemLocale();

    /** @return the locale as language_COUNTRY (just the language when it has no country) */
    String getLocaleLanguageWithCountry(Locale locale);

    ILanguagePackManager getLanguagePackManager();
}
