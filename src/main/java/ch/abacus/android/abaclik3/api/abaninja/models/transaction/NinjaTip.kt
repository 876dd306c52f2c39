/*
 * Tip as an optional Float value plus currency text; data-class equality compares both fields.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.transaction

data class NinjaTip(
    val value: Float?,
    val currency: String?
)
