/*
 * Immutable holder for a card's number and brand, both optional strings.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.transaction

data class NinjaCreditCard(
    val number: String?,
    val brand: String?
)
