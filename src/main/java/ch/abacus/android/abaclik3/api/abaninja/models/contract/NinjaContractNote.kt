/*
 * Holds one contract note: nullable id, address and invoice fields, plus a non-null, mutable list
 * of items.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.contract

data class NinjaContractNote(
    val id: Int?,
    val address_id: Int?,
    val invoice_number: String?,
    val invoice_date: NinjaInvoiceDate?,
    val items: ArrayList<NinjaItem>
)
