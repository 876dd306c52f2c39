/*
 * Holds an invoice's IBAN, reference and source, each of which may be null.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.expense

data class NinjaInvoiceDetails (
    val iban: String?,
    val reference: String?,
    val source: String?
)
