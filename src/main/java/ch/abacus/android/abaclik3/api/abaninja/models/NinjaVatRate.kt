/*
 * Holds a VAT rate's id, name, integer rate, validity bounds as strings, country code and tax
 * type; only the two Boolean flags cannot be null.
 */
package ch.abacus.android.abaclik3.api.abaninja.models

data class NinjaVatRate (
    val id: Int?,
    val name: String?,
    val rate: Int?,
    val is_inactive: Boolean,
    val valid_from: String?,
    val valid_to: String?,
    val vat_invoice_flat: Boolean,
    val country_code: String?,
    val tax_type: String?
)
