/*
 * Holds the URI prefixes for QR and ESR bill intents, the query parameter keys, and a date pattern
 * with millisecond precision. These are compile-time constants, so they are inlined wherever they
 * are used.
 */
package ch.abacus.android.abaclik3.utils

object DeepLinkConstants {
    const val intentQRBill = "qrbill://"
    const val intentESRBill = "esrbill://"

    const val YAPEAL = "Yapeal"
    const val queryParamsUid = "uid"
    const val queryParamsAmount = "amount"
    const val queryParamsCurrency = "currency"
    const val queryParamsDate = "date"
    const val queryParamsDescription = "description"
    const val queryParamsCardNoLastDigits = "cardNoLastDigits"
    const val queryParamsMcc = "mcc"
    const val queryParamsIban = "iban"
    const val queryParamsOrigAmount = "origAmount"
    const val queryParamsOrigCurrency = "origCurrency"
    const val queryParamsOrigFxRate = "origFxRate"

    const val dateFormat = "yyyy-MM-dd HH:mm:ss.SSS"
}
