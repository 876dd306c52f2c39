/*
 * Holds one payment where amount, date and currency must always be passed, while card, bank,
 * institute and transaction details default to null and may be left out.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.expense

data class NinjaPayment (
    val cardPrivate: Boolean? = null,

    val transactionStatus: String? = null, // Transaktionsstatus
    val amount: Float,
    val cardKind: String? = null,
    val cardNumber: String? = null, // Kartennummer (optional)
    val date: String,

    val cardType: String? = null,
    val bank: NinjaBank? = null,
    val institute: String? = null,
    val cardDescription: String? = null,
    val transactionType: String? = null,
    val currency: String
)
