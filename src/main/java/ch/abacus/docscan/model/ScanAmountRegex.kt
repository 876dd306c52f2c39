/*
 * Anchored patterns used by the ScanAmount parser, plus a helper that finds a decimal point with a
 * space on one side between two digits.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.util.RegexString

class ScanAmountRegex {
    companion object {
        private val leadingPattern = "^${RegexString.currency}:? ?${RegexString.bareAmount}$"
        private val trailingPattern = "^\\*?${RegexString.bareAmount} ?${RegexString.currency}$"
        private val noCurrencyPattern = "^\\*?${RegexString.bareAmount}$"
        val amountRegex = Regex("(\\d)(\\. | \\.)(\\d)")
        val matchLeadingRegex = Regex(leadingPattern)
        val matchTrailingRegex = Regex(trailingPattern)
        val matchNoCurrencyRegex = Regex((noCurrencyPattern))
    }
}
