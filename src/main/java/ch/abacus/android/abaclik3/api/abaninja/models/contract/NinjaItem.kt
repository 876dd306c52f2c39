/*
 * Holds a line item with nullable integer ids, cost and quantity, plus a non-null list of works.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.contract

data class NinjaItem(
    val id: Int?,
    val product_id: Int?,
    val cost: Int?,
    val qty: Int?,
    val works: ArrayList<NinjaWork>
)
