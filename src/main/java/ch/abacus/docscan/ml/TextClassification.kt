package ch.abacus.docscan.ml

import ch.abacus.docscan.model.ScanStreetAddress
import java.util.Locale

/**
 * Tells what an address-block line is: a bank, a company, a street, a department or a person.
 * Decided from the words that mark each kind (legal forms, salutations, street patterns).
 */
class TextClassification {

    enum class TextClass { unknown, company, street, department, bank, person }

    fun classify(text: String): TextClass {
        val words = text.split(" ", ",").filter { it.isNotEmpty() }
        val upper = words.map { it.uppercase(Locale.ROOT) }
        return when {
            upper.any { it in BANK || it.endsWith("BANK") } -> TextClass.bank
            upper.any { it in LEGAL_FORMS } -> TextClass.company
            ScanStreetAddress(text) != null -> TextClass.street
            upper.any { it in DEPARTMENTS } -> TextClass.department
            upper.firstOrNull() in SALUTATIONS -> TextClass.person
            else -> TextClass.unknown
        }
    }

    private companion object {
        val BANK = setOf("BANK", "BANQUE", "BANCA", "UBS", "RAIFFEISEN", "POSTFINANCE")
        val LEGAL_FORMS = setOf("AG", "GMBH", "SA", "SÀRL", "SARL", "SAGL", "LTD", "INC", "KG", "SRL", "SPA", "&")
        val DEPARTMENTS = setOf("ABTEILUNG", "DEPARTMENT", "BUCHHALTUNG", "KREDITOREN", "DÉPARTEMENT", "SERVICE", "FINANZEN")
        val SALUTATIONS = setOf("HERR", "FRAU", "MR", "MR.", "MRS", "MRS.", "MS", "MS.", "M.", "MME", "SIG.", "SIGNORA")
    }
}
