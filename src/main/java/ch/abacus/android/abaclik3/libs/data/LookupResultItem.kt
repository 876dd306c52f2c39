package ch.abacus.android.abaclik3.libs.data

import java.util.Date

/**
 * What one lookup (raw scan, ShallowDB, Google Places) found for a scanned document. Coordinates and
 * amounts stay text as the lookups deliver them. The raw scan names the session fullStr and the amount
 * documentAmount; readers take them as sessionId and amount.
 */
data class LookupResultItem(
    var success: Boolean = false,
    var isEsr: Boolean = false,
    var fullStr: String? = null,
    var sessionId: String? = fullStr,
    var file: String? = null,
    var name: String? = null,
    var street: String? = null,
    var number: String? = null,
    var state: String? = null,
    var zipCode: String? = null,
    var city: String? = null,
    var country: String? = null,
    var vatNo: String? = null,
    var regNumber: String? = null,
    var mcc: String? = null,
    var mcg: String? = null,
    var latitude: String? = null,
    var longitude: String? = null,
    var lat: String? = null,
    var lng: String? = null,
    var documentAmount: String? = null,
    var amount: String? = documentAmount,
    var currencyCode: String? = null,
    var cardNumber: String? = null,
    var cardSuffix: String? = cardNumber,
    var startTime: Date? = null,
    var endTime: Date? = null,
    var timestamp: Date? = null
)
