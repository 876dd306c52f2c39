/*
 * Turns a scanned string into a ScanAmount by repairing characters, trimming edge punctuation and
 * trying three anchored patterns for a leading, trailing or absent currency; the amount is kept as
 * text.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.model.payloads.ScanAmount
import ch.abacus.docscan.model.payloads.ScanTagPayload
import ch.abacus.docscan.util.captures
import ch.abacus.docscan.util.fixBadDecimalPoint
import ch.abacus.docscan.util.fixBadNumerics
import ch.abacus.docscan.util.fixThousands

import java.math.BigDecimal

/**
 * Parses an amount with an optional leading or trailing currency, for example
 * 5'100,50
 * *5'006,25
 * 1.005
 */
fun ScanAmount(string: String): ScanAmount? {
    val fixedChars = string.fixBadNumerics()
    if (fixedChars.none { it.isDigit() }) return null
    val fixed = fixedChars.fixBadDecimalPoint().fixThousands()
    // Rejoins a decimal point that a single space has split between two digits, so "5 .50" becomes
    // "5.50", then strips stray dots, commas, stars, brackets and signs from both ends.
    val cleanup = ScanAmountRegex.amountRegex
        .replace(fixed, "$1.$3")
        .trim('.', ',', '*', '(', ')', '+', '-')
    val m1 = ScanAmountRegex.matchLeadingRegex.find(cleanup)
    val m2 = ScanAmountRegex.matchTrailingRegex.find(cleanup)
    val m3 = ScanAmountRegex.matchNoCurrencyRegex.find(cleanup)
    // A leading currency wins over a trailing one, which wins over no currency; a leading match
    // yields the currency first, so the pair is swapped.
    val (value, currencyCode) = when {
        m1 != null -> m1.captures.let { (x, y) -> (y) to x }
        m2 != null -> m2.captures.let { (x, y) -> (x) to y }
        m3 != null -> m3.captures.let { (x) -> (x) to null }
        else -> null to null
    }
    return when {
        value == null -> null
        // Values with a leading zero are rejected, so "0.50" gives null.
        value.startsWith("0") -> null
        else -> try {
            // BigDecimal only checks that the text is numeric; its value is discarded.
            BigDecimal(value); ScanAmount(matchedString = string, value = value, currency = currencyCode)
        } catch (e: NumberFormatException) {
            null
        }
    }
}

fun ScanAmount.doubleValue() = value.toDouble()

fun ScanAmount.matches(other: ScanTagPayload): Boolean =
    if (other is ScanAmount) when {
        value != other.value && other.value != "*" -> false
        currency != other.currency && other.currency != "*" -> false
        else -> true
    } else false

fun ScanAmount.description() =
    "amount $value" + if (currency != null) " $currency" else ""
