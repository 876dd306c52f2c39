/*
 * Holds optional payment extras, where merchantCode defaults to 0 and inclusive to false rather
 * than null.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.expense

data class NinjaPaymentExtra (
    val amount: Float? = null,

    val inclusive: Boolean? = false,
    val identifier: String? = null,
    val merchantGroup: Int? = null,
    val merchantCode: Int = 0,
)
