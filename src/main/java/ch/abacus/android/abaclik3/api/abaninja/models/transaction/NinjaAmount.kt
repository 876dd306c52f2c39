/*
 * Immutable pair of an optional Float amount and its currency text.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.transaction

data class NinjaAmount(
    val value: Float?,
    val currency: String?
)
