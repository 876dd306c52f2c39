/*
 * Fee figure as an optional Float value with optional currency text.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.transaction

data class NinjaFee(
    val value: Float?,
    val currency: String?
)
