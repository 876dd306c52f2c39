package ch.abacus.docscan.model

import ch.abacus.docscan.model.payloads.ScanStreetAddress
import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.util.RegexPattern

/**
 * Masked card numbers as printed on receipts: groups of digits or mask letters (X, *, #), ending in
 * the real last four digits, e.g. "XXXX XXXX XXXX 1234" or "************1234".
 */
object CreditCardRegex {
    val patterns = listOf(
        RegexPattern(ScanPayloadType.creditCardNumber, "(?:[0-9X#*CKNO]{4}[ -]?){2,3}[0-9X#*CKNO]{0,4}[ -]?[0-9]{4}\\b"),
        RegexPattern(ScanPayloadType.creditCardNumber, "[X#*CKNO]{6,15}[0-9]{4}\\b")
    )
}

/**
 * Swiss UID ("CHE-123.456.789 MWST": capture 2 holds the digits), Italian partita IVA
 * ("P.IVA 12345678901": capture 1 holds the digits) and Austrian UID ("ATU12345678": capture 2
 * holds the digits).
 */
object ScanResultVatCodeRegex {
    val chVatNumberRegex = Regex("(CHE)([- ]?)((?:\\d{3}[. ]?){2}\\d{3})", RegexOption.IGNORE_CASE)
    val itVatNumberRegex = Regex("(P\\.? ?IVA|IT)[: ]*(\\d{11})", RegexOption.IGNORE_CASE)
    val atVatNumberRegex = Regex("(ATU)([: ]*)(\\d{8})", RegexOption.IGNORE_CASE)
}

/**
 * A street line ("Bahnhofstrasse 12", "Via Nassa 5", "Rue du Rhône 3"), or null.
 */
fun ScanStreetAddress(text: String): ScanStreetAddress? =
    ScanStreetAddressRegex.patterns.firstNotNullOfOrNull { it.match(text) }?.let { ScanStreetAddress(text.trim(), text) }
