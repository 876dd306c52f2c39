/*
 * Converts a page's localeCode of the form "language_country" into a Locale, resolving a
 * country-only code through a map of available locales.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.model.metadata.ScanPageMetaData
import java.util.Locale

/**
 * associateBy keeps the last available locale listed for each country code.
 */
private val COUNTRY_TO_LOCALE_MAP: Map<String, Locale> =
    Locale.getAvailableLocales().associateBy { it.country }

fun ScanPageMetaData.locale(): Locale? = localeCode?.let {

    val codes = it.split("_")
    val language: String?
    val country: String?

    if (codes[0].isEmpty()) {
        language = null
        country =
            if (codes[1].isEmpty()) {
                null
            } else {
                codes[1].uppercase()
            }
    } else {
        // Locale normalizes the language to lowercase, so "de_CH" yields de_CH.
        language = codes[0].uppercase()
        country =
            if (codes[1].isEmpty()) {
                null
            } else {
                codes[1].uppercase()
            }
    }

    // For "_CH" the language is null and the locale comes from the country map; a null localeCode
    // yields null.
    if (language == null) {
        country?.let { c ->
            COUNTRY_TO_LOCALE_MAP[c]
        }
    } else if (country == null) {
        Locale(language)
    } else {
        Locale(language, country)
    }
}
