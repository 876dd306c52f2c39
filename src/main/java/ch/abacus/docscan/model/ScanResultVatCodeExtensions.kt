/*
 * Extensions on ScanResultVatCode that format a code per country, run a Luhn check, match against
 * another payload with "*" wildcards, and build a code from an n-gram. The builder runs each
 * candidate string through the Swiss, Italian and Austrian regexes in that order. It keeps only
 * the digits of the captured group, and each later matching string overwrites the result.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.model.payloads.ScanResultVatCode
import ch.abacus.docscan.model.payloads.ScanTagPayload
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.util.RegexString
import ch.abacus.docscan.util.captures
import ch.abacus.docscan.util.fixBadNumerics
import ch.abacus.docscan.util.regex

/**
 * Swiss codes need exactly 9 characters, e.g. "123456789" becomes "CHE-123.456.789"; any other
 * length gives "invalid UID".
 */
fun ScanResultVatCode.stringRepresentation() = when (this.country) {
    "CH" -> if (this.code.count() == 9) { "CHE-" + this.code.take(3) + "." + this.code.substring(3..5) + "." + this.code.takeLast(3) } else { "invalid UID" }
    "AT" -> "ATU" + this.code
    "IT" -> "P.IVA " + this.code
    else -> "No Uid"
}

/**
 * Uses only the argument, not the receiver. A doubled digit mod 9 equals its digit sum, except
 * that 9 doubles to 18 and 18 mod 9 is 0, so 9 is kept. Example "79927398713" reversed gives
 * 3,2,7,7,9,6,7,4,9,9,7, which sums to 70, so the check passes.
 */
@Suppress("MagicNumber")
fun ScanResultVatCode.luhn(number: String): Boolean {
    // every second digit from the right is doubled, with its digit sum taken via modulo 9
    val checked = number.reversed().toCharArray().mapIndexed { index, c -> if (index % 2 == 0) c - '0' else 9.takeIf { c - '0' == 9 } ?: (2 * (c - '0')) % 9 }
    return checked.sum() % 10 == 0
}

fun ScanResultVatCode.matches(other: ScanTagPayload): Boolean {
    // Only the other payload's fields act as wildcards, so a.matches(b) can differ from
    // b.matches(a); non-VAT payloads never match.
    return (other as? ScanResultVatCode)?.let {
        if (this.country != it.country && it.country != "*") {
            return false
        }
        return this.code == it.code || it.code == "*"
    } ?: return false
}

fun ScanResultVatCode.description() = "ScanCardNumber { country : ${this.country} code: ${this.code} }"

@Suppress("NestedBlockDepth", "MagicNumber")
fun ScanResultVatCode(ngram: ScanNGram, structure: ScanStructure): ScanResultVatCode? {
    var result: ScanResultVatCode? = null
    // Only strings longer than 8 characters with at least 4 digits are tried.
    structure.strings(ngram)
        .filter { it.count() > 8 }
        .forEach { possibleVatString ->
            val digits = possibleVatString.filter { it.isDigit() }
            if (digits.count() < 4) {
                return@forEach
            }

            // The Swiss and Austrian regexes take capture 2 and the Italian one capture 1;
            // fixBadNumerics runs before non-digits are stripped.
            val chMatch: String? = ScanResultVatCodeRegex.chVatNumberRegex.find(possibleVatString)
                ?.captures
                ?.get(2)

            if (chMatch != null) {
                result = ScanResultVatCode(
                    string = possibleVatString,
                    code = chMatch.fixBadNumerics().replace(RegexString.nonNumeric.regex(), ""),
                    country = "CH"
                )
                // This only skips the remaining country checks for this string, so later
                // candidates can still replace the result.
                return@forEach
            }

            val itMatch: String? = ScanResultVatCodeRegex.itVatNumberRegex.find(possibleVatString)
                ?.captures
                ?.get(1)

            if (itMatch != null) {
                result = ScanResultVatCode(
                    string = possibleVatString,
                    code = itMatch.fixBadNumerics().replace(RegexString.nonNumeric.regex(), ""),
                    country = "IT"
                )
                return@forEach
            }

            val atMatch: String? = ScanResultVatCodeRegex.atVatNumberRegex.find(possibleVatString)
                ?.captures
                ?.get(2)

            if (atMatch != null) {
                result = ScanResultVatCode(
                    string = possibleVatString,
                    code = atMatch.fixBadNumerics().replace(RegexString.nonNumeric.regex(), ""),
                    country = "AT"
                )
            }
        }
    // Null when no candidate matched any country.
    return result
}
