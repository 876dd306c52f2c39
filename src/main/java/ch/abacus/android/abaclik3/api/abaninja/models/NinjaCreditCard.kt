/*
 * Describes one credit card; every field except id may be null.
 */
package ch.abacus.android.abaclik3.api.abaninja.models

/**
 * Open and not a data class, so subclasses may override currency, and equality is by reference
 * unless overridden.
 */
open class NinjaCreditCard(
        val card: String?,
        val type: String?,
        val id: Long,
        val kind: String?,
        open val currency: String?,
        val provider: String?,
        val private_card: Boolean?,
        val main_card: Boolean?,
        val card_owner: String?,
        val card_owner_company: String?,
        val is_active: Boolean?
)
