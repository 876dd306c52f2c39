/*
 * Masks card-like numbers for display, keeping the last four characters readable.
 */
package ch.abacus.android.abaclik3.api.abaninja.utils

/**
 * Masks with asterisks and spaces; null, empty or shorter-than-four input is returned unchanged.
 */
fun createAsteriskString(inputString: String?): String? {
    return when {
        inputString.isNullOrEmpty() || inputString.length < 4 -> {
            inputString
        }
        // Inputs longer than 16 characters are masked in five-position groups.
        inputString.length > 16 -> inputString.fold(Pair("", 0)) { (value, index), next ->
            Pair(value + if (index < inputString.length - 4 && index % 5 == 0) ' ' else if (index < inputString.length - 5 && index % 5 != 0) '*' else if (index == inputString.length - 5) "* $next" else next, index + 1)
        }.first
        else -> inputString.fold(Pair("", 0)) { (value, index), next ->
            Pair(value + if (index < inputString.length - 4 && index % 4 == 0) " *" else if (index < inputString.length - 4 && index % 4 != 0) '*' else if (index == inputString.length - 4) " $next" else next, index + 1)
        }.first
    }
}

/**
 * Keeps only the last four characters when there are five or more, so "123456" gives "3456".
 */
fun createCutCardNumberString(inputString: String?): String? {
    if (inputString == null) return null
    return if (inputString.length < 5) inputString else inputString.substring(inputString.length - 4)
}
