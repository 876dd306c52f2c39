/*
 * Describes a product or service entry; is_service is the only non-null field, so it always has a
 * value.
 */
package ch.abacus.android.abaclik3.api.abaninja.models

data class NinjaProductService(
    val product_key: String?,
    val product_description: String?,
    val notes:String?,
    val cost: Float?,
    val product_id: String?,
    val unit:String?,
    val is_service: Boolean
)
