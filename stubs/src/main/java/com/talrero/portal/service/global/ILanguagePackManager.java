/*
 * Stand-in for the portal server (MWS) API: the language packs installed in the portal.
 */
package com.talrero.portal.service.global;

import java.util.Collection;
import java.util.Locale;

public interface ILanguagePackManager {
    Collection<Locale> getRegisteredLocales();
}
