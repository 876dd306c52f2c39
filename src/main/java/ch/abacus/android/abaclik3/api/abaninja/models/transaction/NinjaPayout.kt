/*
 * Payout record with an optional integer id, the date as text and a Float amount.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.transaction

data class NinjaPayout(
    val id: Int?,
    val date: String?,
    val amount: Float?
)
