/*
 * Holds one statement entry as parsed from the Ninja API, with every field nullable except the
 * date, which is kept as a raw string.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.transaction

/**
 * Nested amount, fee, tip, payout, merchant and card parts are separate model types.
 */
data class NinjaTransaction(
        val id: String?,
        val institute: NinjaInstitute?,
        val date: String,
        val amount: NinjaAmount?,
        val fees: NinjaFee?,
        val tip: NinjaTip?,
        val payout: NinjaPayout?,
        val statementType: String?,
        val bookingType: String?,
        val state: String?,
        val description: String?,
        val merchant: NinjaMerchant?,
        val creditCard: NinjaCreditCard?,
        val category: String?,
        val categoryCode: String?,
        val paymentReference: String?
)
