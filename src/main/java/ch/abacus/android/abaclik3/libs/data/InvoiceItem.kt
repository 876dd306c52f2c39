/*
 * Mutable holder for the fields of a payment slip: slip and transaction type, currency, amount,
 * reference number, IBAN, addresses, discounts and free text. It has no logic of its own. Currency
 * starts as "CHF" and amount as 0.
 */
package ch.abacus.android.abaclik3.libs.data

import java.util.ArrayList

class InvoiceItem {
    enum class TransactionType {
        Credit,
        Debit,
        Unspecified
    }

    enum class InvoiceType {
        ESR_CH,
        ESR_EU,
        QR_CH,
        QR_EU
    }

    var transactionType: TransactionType? = null
    var invoiceType: InvoiceType? = null
    var currency = "CHF"
    var amountCheckDigit: Int? = null
    var amount = 0
    var refNum: String? = null
    var refNumCheckDigit: Int? = null
    var iban: String? = null
    /**
     * The three addresses start as empty EntityItem objects and are non-null, so callers can set
     * their fields directly.
     */
    var creditorAddress = EntityItem()
    var debitorAddress = EntityItem()
    var bankAddress = EntityItem()
    var discounts = ArrayList<String>()
    var unstructuredMessage: String? = null
    var additionalComment: String? = null
    var percentage: String? = null
    var qrCode: String? = null
    var fullStr: String? = null
}
