/*
 * Builds a ScanContact from the text lines before a postal code: it joins each line's words,
 * classifies each line, fills contact fields, and then picks a category from the company-name
 * tokens or from which fields were set.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.ml.TextClassification
import ch.abacus.docscan.model.payloads.Plz
import ch.abacus.docscan.model.payloads.ScanContact
import ch.abacus.docscan.model.payloads.ScanTagPayload
import ch.abacus.docscan.model.structure.ScanLine

fun ScanContact(plz: Plz, precedingLines: List<ScanLine>): ScanContact {
    val scanContact = ScanContact()

    // Each line becomes its words' text joined by single spaces, e.g. words "Haupt" and "strasse"
    // give "Haupt strasse".
    val texts = precedingLines.map { scanLine -> scanLine.words.joinToString(" ") { word -> word.text } }

    val classification = TextClassification()

    // Walk the lines bottom-up, i.e. from the line nearest to the postal code upwards
    for (line in texts.reversed()) {
        when (classification.classify(line)) {
            TextClassification.TextClass.company -> {
                // Company lines are prepended, so walking upward from "AG" to "Muster" yields
                // "Muster AG".
                scanContact.companyName = line + (scanContact.companyName?.let { " $it" } ?: "")
            }
            TextClassification.TextClass.street -> {
                // Only the first street met, the one nearest the postal code, is kept; department
                // and person work the same way.
                scanContact.street = scanContact.street ?: line
            }
            TextClassification.TextClass.department -> {
                scanContact.department = scanContact.department ?: line
            }
            TextClassification.TextClass.bank -> {
                // A bank line replaces any company name gathered so far.
                scanContact.companyName = line
                scanContact.category = ScanContact.Category.bank
            }
            TextClassification.TextClass.person -> {
                scanContact.contactName = scanContact.contactName ?: line
            }
            else -> {}
        }
    }

    val companyTokens = scanContact.companyName?.split(" ") ?: listOf()

    // Tokens must match exactly and case-sensitively: "Bank" counts but "Bankverein" does not; the
    // company and individual cases apply only while the category still equals unknown.
    if (companyTokens.contains("UBS") || companyTokens.contains("Bank") || companyTokens.contains("Credit")) {
        scanContact.category = ScanContact.Category.bank
    } else if (scanContact.companyName != null && scanContact.category == ScanContact.Category.unknown) {
        scanContact.category = ScanContact.Category.company
    } else if (scanContact.contactName != null && scanContact.category == ScanContact.Category.unknown) {
        scanContact.category = ScanContact.Category.individual
    }

    return scanContact
}

fun ScanContact.matches(other: ScanTagPayload): Boolean = false

fun ScanContact.description(): String = ""
