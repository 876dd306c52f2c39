/*
 * Helpers that correct look-alike characters in extracted text by swapping letters and digits,
 * normalize decimal points, transliterate umlauts and drop thousands separators. Each returns a
 * new string; the character swaps keep the length, while fixUmlauts can lengthen it.
 */
package ch.abacus.docscan.util

/**
 * A digit, a separator, three digits, then a separator and an optional space.
 */
val thousandsRegex = "(\\d)[.,'](\\d{3})[.,] ?".regex()

fun String.fixBadNumerics(): String {
    val sb = StringBuilder()
    for (c in this) {
        sb.append(
            when (c) {
                '/' -> '7'
                'l' -> '1'
                'S' -> '5'
                'Z' -> '2'
                'b' -> '6'
                'B' -> '8'
                'g' -> '9'
                'o' -> '0'
                'O' -> '0'
                'U' -> '0'
                'E' -> '€'
                else -> c
            }
        )
    }
    return sb.toString()
}

fun String.fixBadDecimalPoint(): String {
    // Both commas and hyphens become points, e.g. "12,50" and "12-50" both give "12.50".
    return replace(',', '.').replace('-', '.')
}

/**
 * Nearly the reverse of fixBadNumerics, but '7' is not mapped back, and 'o', 'U' and 'E' have no
 * counterpart here.
 */
fun String.fixBadAlphas(): String {
    val sb = StringBuilder()
    for (c in this) {
        sb.append(
            when (c) {
                '0' -> 'O'
                '1' -> 'l'
                '5' -> 'S'
                '2' -> 'Z'
                '6' -> 'b'
                '8' -> 'B'
                '9' -> 'g'
                else -> c
            }
        )
    }
    return sb.toString()
}

fun String.fixUmlauts(): String {
    // no umlauts present, exit early
    if (!"äöü".any { lowercase().contains(it) }) {
        return this
    }

    val sb = StringBuilder()
    for (c in this) {
        sb.append(
            when (c) {
                'Ä' -> "AE"
                'Ö' -> "OE"
                'Ü' -> "UE"
                'ä' -> "ae"
                'ö' -> "oe"
                'ü' -> "ue"
                else -> c
            }
        )
    }
    return sb.toString()
}

fun String.fixThousands(): String {
    // "1'234.50" becomes "1234.50"; a group with no trailing separator, as in "1'234", is left as
    // it is.
    return thousandsRegex.replace(this, "$1$2.")
}

fun String.emptyToNull(): String? {
    if (isEmpty()) {
        return null
    }
    return this
}
