/*
 * Stand-in for the portal server (MWS): the portal's locales and installed language packs, as the seed gives them.
 */
package com.talrero.portal.standin;

import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.global.ILanguagePackManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class GlobalProvider implements IGlobalProvider, ILanguagePackManager {
    private final Locale defaultLocale;
    private final Locale systemLocale;
    private final List<Locale> languagePacks;

    public GlobalProvider(Locale defaultLocale, Locale systemLocale, List<Locale> languagePacks) {
        this.defaultLocale = defaultLocale;
        this.systemLocale = systemLocale;
        this.languagePacks = languagePacks;
    }

    public Locale getDefaultLocale() {
        return defaultLocale;
    }

    public Locale getPortalSystemLocale() {
        return systemLocale;
    }

    public String getLocaleLanguageWithCountry(Locale locale) {
        return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
    }

    public ILanguagePackManager getLanguagePackManager() {
        return this;
    }

    public Collection<Locale> getRegisteredLocales() {
        return new ArrayList<Locale>(languagePacks);
    }
}
