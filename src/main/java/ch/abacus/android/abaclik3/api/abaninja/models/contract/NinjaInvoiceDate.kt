/*
 * Keeps an invoice date as a nullable string, with its nullable timezone type and timezone.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.contract

data class NinjaInvoiceDate(
    val date: String?,
    val timezone_type: Int?,
    val timezone: String?
)
