/*
 * Holds five case-insensitive street address regexes: a German street suffix, Italian and French
 * street prefixes, and German "am …" or "Postfach". All five are wrapped as streetAddress
 * patterns.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.util.RegexPattern

@Suppress("ClassNaming")
class ScanStreetAddressRegex {
    companion object {
        /**
         * Anchored at the start. The suffix allows 9 for g and b for ß, so "Bahnhofwe9" and
         * "Hauptstrabe" match, as does the abbreviation "Bahnhofstr.".
         */
        val deStreetRegex: String = "^([a-zà-ÿ.]+\\s)?[a-zà-ÿ19]+-?([g9]a(ss|b|ß)e|gsasse|ring|lein|ra(b|ss|ß)e|allee|platz|we[g9]|str\\.)\\b"
        val itStreetRegex = "^(piazzale|via|viale|piazza|loc[.,])(\\s?[a-zà-ÿ.,]+){1,3}"
        /**
         * Requires an article after the prefix, e.g. "rue de la Gare"; the next regex accepts the
         * prefix followed directly by a word.
         */
        val frStreetRegex = "^(rue |pl(\\. ?| )|place |avenue |av(\\. ?| ))(du |de la |des |de l')([a-zà-ÿ]+\\b){1,3}"
        val frStreetRegex2 = "^(rue |pl(\\. ?| )|place |avenue |av(\\. ?| ))([a-zà-ÿ]+\\b){1,3}"
        val deStreet2Regex = "^(am [a-zà-ÿ.]+\\b|Postfach)"

        /**
         * IGNORE_CASE lets the lowercase character classes also match capitals such as "Rue" or
         * "Via".
         */
        val patterns = listOf(
            RegexPattern(ScanPayloadType.streetAddress, deStreetRegex, options = setOf(RegexOption.IGNORE_CASE)),
            RegexPattern(ScanPayloadType.streetAddress, itStreetRegex, options = setOf(RegexOption.IGNORE_CASE)),
            RegexPattern(ScanPayloadType.streetAddress, frStreetRegex, options = setOf(RegexOption.IGNORE_CASE)),
            RegexPattern(ScanPayloadType.streetAddress, frStreetRegex2, options = setOf(RegexOption.IGNORE_CASE)),
            RegexPattern(ScanPayloadType.streetAddress, deStreet2Regex, options = setOf(RegexOption.IGNORE_CASE))
        )
    }
}
