/*
 * Pairs a payload type with a regex built once from the pattern and options.
 */
package ch.abacus.docscan.util

import ch.abacus.docscan.model.structure.ScanPayloadType

data class RegexPattern(
    val payloadType: ScanPayloadType,
    val searchPattern: String,
    val numericReplace: Boolean = false,
    val options: Set<RegexOption> = setOf(),
    private var regex: Regex = Regex(searchPattern, options)
) {

    fun match(text: String): MatchResult? {
        // The letter-to-digit corrected text is tried first, and the raw text only if that finds
        // nothing.
        if (numericReplace) {
            val replaced = text.fixBadNumerics()
            val matches = regex.find(replaced)
            if (matches != null) {
                return matches
            }
        }
        return regex.find(text)
    }
}
