/*
 * Holds a VAT entry's amount, identifier, type and rate, all of them nullable.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.expense

data class NinjaVat (
    val amount: Float?,
    val identifier: String?,
    val type: String?,
    val rate: Double?
)
