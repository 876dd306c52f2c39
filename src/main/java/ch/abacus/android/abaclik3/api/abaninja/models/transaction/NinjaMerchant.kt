/*
 * Immutable holder for a merchant's optional category code and name.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.transaction

data class NinjaMerchant(
    val categoryCode: String?,
    val name: String?
)
