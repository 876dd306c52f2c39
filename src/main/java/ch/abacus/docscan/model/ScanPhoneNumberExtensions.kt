/*
 * Parses phone numbers from scanned text and compares them. A regex picks a candidate out of the
 * text. libphonenumber then checks it against the given country, or against a fixed list of
 * regions when none is given. The literal "*" passes through unchecked and acts as a wildcard in
 * matches.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.model.payloads.ScanResultPhoneNumber
import ch.abacus.docscan.model.payloads.ScanTagPayload
import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.util.RegexPattern
import ch.abacus.docscan.util.RegexString
import ch.abacus.docscan.util.regex
import ch.abacus.docscan.util.fixBadNumerics

import com.google.i18n.phonenumbers.PhoneNumberUtil

fun ScanResultPhoneNumber(numberString: String, country: String?): ScanResultPhoneNumber? {
    val regexes = listOf(
        RegexPattern(
            ScanPayloadType.phoneNumber,
            // format: off
            """(?:[^0-9]|[.]|^)(\(?(00|\+)\d{2}\)?\s?(0|\(0\))?\s?|(9|0|\(0\))\s?)(\d{1,2}[/-]?\s?\d{2,3}\s?\d{2}\s?\d{2}|-?\d{4}[-/]\d{4}|\d{2,3}?\s\d{3}?\s\d{3}?|\d{4}?\s\d{5}?|\d{2}?\s\d{2}?\s\d{2,3}?\s\d{2,3}?|\d{3}?\s\d{5,6}?|\d{4,5}?[-/\s]\d{5,7}?|\d{6}?[-/\s]\d{3}?|\d{2}?\s\d{4}?\s\d{4}?)(?:[^\d\s]|$)""",
            // format: on
            true
        )
    )

    // A "*" input is kept as-is in every field, so it can be stored and compared as a wildcard.
    if (numberString == "*") {
        return ScanResultPhoneNumber(numberString = numberString, match = numberString, number = numberString, country = country)
    }
    for (regex in regexes) {
        val match = regex.match(numberString)
        if (match != null) {
            val value = match.value
            val validatedEntry = validatePhoneNumber(value, country)
            // The first regex whose match validates wins; if none validates, the function returns
            // null.
            if (validatedEntry != null) {
                return ScanResultPhoneNumber(numberString = numberString, match = value, number = validatedEntry, country = country)
            }
        }
    }
    return null
}

fun validatePhoneNumber(match: String, country: String?): String? {
    var number = match.fixBadNumerics().replace(RegexString.nonPhone.regex(), "")
    val phoneUtil = PhoneNumberUtil.getInstance()

    // Only the leading "00" is replaced, so "0041 44" becomes "+41 44".
    if (number.startsWith("00")) {
        number = number.replaceFirst("00", "+")
    }

    // With no country, the nine listed regions are each tried in turn.
    val countries: List<String> = if (country != null) listOf(country) else listOf("US", "MX", "FR", "DE", "IT", "CH", "ES", "GB", "AT")

    val possibleCountries: List<String> = countries.mapNotNull {
        // Parse failures count as an invalid region instead of propagating.
        try {
            val parsedNumber = phoneUtil.parse(number, it)
            if (phoneUtil.isValidNumber(parsedNumber)) it else null
        }
        catch (ex: Throwable) {
            null
        }
    }

    if (possibleCountries.isEmpty()) {
        return null
    }
    // E.164 formatting is applied only when exactly one region accepts the number. If several
    // regions accept it, the cleaned digits are returned without formatting.
    if (possibleCountries.size == 1) {
        return phoneUtil.format(phoneUtil.parse(number, possibleCountries.first()), PhoneNumberUtil.PhoneNumberFormat.E164)
    }
    return number
}

fun ScanResultPhoneNumber.matches(other: ScanTagPayload): Boolean {
    if (other is ScanResultPhoneNumber) {
        // Only the other payload's "*" acts as a wildcard, and it works for the number and the
        // country separately.
        return (this.number == other.number || other.number == "*") && (this.country == other.country || other.country == "*")
    }
    return false
}
