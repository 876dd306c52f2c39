package ch.abacus.android.abaclik3.deeplink.models

import java.util.Date

/**
 * A card or bank transaction handed over by a deep link (or synced with an expense), kept with the
 * expense's payment. Amounts are in cents; the orig* fields hold the amount before currency
 * conversion.
 */
class ImportedTransactionItem {
    var uid: String? = null
    var amount: Int? = null
    var currency: String? = null
    var origAmount: Int? = null
    var origCurrency: String? = null
    var origFxRate: Double? = null
    var description: String? = null
    var date: Date? = null
    var merchantGroupId: Int? = null
    var iban: String? = null
    var cardNoLastDigits: String? = null
}
