/*
 * Carries bank, IBAN and validity text, each nullable, plus a logo string that must always be
 * present.
 */
package ch.abacus.android.abaclik3.api.abaninja.models

data class PaymentExtras (
    val bank: String?,
    val iban: String?,
    val validity: String?,
    val logo: String
)
