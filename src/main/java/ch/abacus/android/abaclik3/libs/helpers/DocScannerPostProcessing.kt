package ch.abacus.android.abaclik3.libs.helpers

import android.content.Context

import ch.abacus.android.abaclik3.api.googleproxy.GooglePlacesProxy
import ch.abacus.android.abaclik3.libs.data.EntityItem
import ch.abacus.android.abaclik3.libs.data.ExpenseItem
import ch.abacus.android.abaclik3.libs.data.ExpensePaymentItem
import ch.abacus.android.abaclik3.libs.data.GeoItem
import ch.abacus.android.abaclik3.libs.data.LookupResultItem
import ch.abacus.android.abaclik3.libs.data.PaymentMethodItem
import ch.abacus.android.abaclik3.libs.helpers.AbaLookups.ShallowDB
import ch.abacus.android.abaclik3.utils.CurrencyUtils

import java.io.StringWriter
import java.util.Locale
import java.util.UUID

import okhttp3.ResponseBody

/**
 * Checks scan results, performs lookups to enrich them and merges all information
 * into a single consolidated set of data, returned as expenses per lookup.
 */

class DocScannerPostProcessing(val context: Context) {

    enum class Lookup {
        RawDocumentScan, ShallowDB_EntityByVAT, ShallowDB_EntityByAttr, Google_Places, Consolidated_Results
    }

    interface OnExpenseListener {
        fun onExpenseReturned(result: HashMap<Lookup, ExpenseItem>)
    }

    companion object {
        const val USE_SHALLOWDB = false
        const val REGEX_DECIMAL = "[^0-9.]"
        const val REGEX_ALPHANUM = "[^A-Z0-9]"
    }

    private var onExpenseListener: OnExpenseListener? = null
    private val lookupResults = HashMap<Lookup, LookupResultItem>()
    private var lookupCount: Int = 0 // Number of tests to conduct

    /**
     * Receive raw scan results, run lookups with available helpers and collate results
     */
    fun processResults(rawResults: LookupResultItem) {
        // Entries from a previous scan would otherwise count toward lookupCount and be merged into
        // this one.
        lookupResults.clear()

        // Consolidation fires once two results are stored: the raw scan stored below plus the
        // Google Places result. Raise this if more lookups are started, or consolidation runs
        // before they return.
        lookupCount = 2

        checkTestStatus(Lookup.RawDocumentScan, rawResults)

        getPlaceByGoogle(rawResults)
    }

    fun setExpenseItem(results: LookupResultItem?): ExpenseItem {

        val ret = ExpenseItem()

        if (results?.timestamp != null) {
            ret.timestamp = results?.timestamp
        }

        val entity = EntityItem()
        entity.name = cleanString(results?.name)
        entity.address = cleanString(results?.street)
        entity.number = cleanString(results?.number)
        entity.postcode = cleanString(results?.zipCode)
        entity.town = cleanString(results?.city)
        entity.country = cleanString(results?.country)

        val coords = try {
            GeoItem(
                if (results?.latitude.isNullOrEmpty()) 0.0 else results?.latitude!!.toDouble(),
                if (results?.longitude.isNullOrEmpty()) 0.0 else results?.longitude!!.toDouble()
            )
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            GeoItem(0.0, 0.0)
        }

        // 0.0 stands for "no coordinate", so coords stay unset when either value is zero, empty or
        // unparsable.
        if (coords.latitude != 0.0 && coords.longitude != 0.0) {
            entity.coords = coords
        }

        ret.creditor = entity

        if (!results?.vatNo.isNullOrEmpty()) {
            ret.taxCode = results?.vatNo
        }

        val totalDirty = results?.amount

        // Sanitise
        if (!totalDirty.isNullOrBlank()) {
            // Drops every character but digits and the decimal point: "1'234.5" becomes "1234.5".
            // The stripped value is written back into the caller's item.
            val totalStripped = regexStrip(totalDirty, REGEX_DECIMAL)
            results?.amount = totalStripped
        }

        // Enclose
        val amount = if (results?.amount.isNullOrEmpty()) 0 else CurrencyUtils.currencyAmountToModel(results?.amount!!)
        val mcg = if (results?.mcg.isNullOrEmpty()) 0 else results?.mcg!!.toInt()
        val mcc = if (results?.mcc.isNullOrEmpty()) 0 else results?.mcc!!.toInt()

        val payment = ExpensePaymentItem(amount, null, mcg, mcc)

        if (!results?.sessionId.isNullOrEmpty()) {
            payment.addDocScannerSessionId(results?.sessionId)
        }

        if (!results?.cardSuffix.isNullOrBlank()) {
            val method = PaymentMethodItem(PaymentMethodItem.PaymentMethod.CreditCard)
            method.cardNumber = results?.cardSuffix
            payment.paymentMethod = method
        }

        if (ret.payments.size > 0) {
            ret.clearPayments()
        }

        ret.addPayment(payment)

        return ret
    }

    fun setOnExpenseListener(onExpenseListener: OnExpenseListener) {
        this.onExpenseListener = onExpenseListener
    }

    /**
     * Cleans a string of null text
     *
     * @return [String] cleaned string (no null literal)
     */
    private fun cleanString(dirty: String?): String {

        if (dirty == null) {
            return ""
        }

        // Lookups can yield the literal text "null" in any case, e.g. from toString on a null
        // value; it is treated as empty.
        val clean = if (dirty.lowercase() == "null") {
            ""
        } else {
            dirty
        }

        return clean.orEmpty()
    }

    /**
     * Stores the result of a lookup and consolidates all results once the expected number of lookups has returned.
     */
    private fun checkTestStatus(lookup: Lookup, result: LookupResultItem) {
        lookupResults[lookup] = result

        // Uses >= so every result stored after the threshold consolidates again. The
        // Consolidated_Results entry itself also adds to the size.
        if (lookupResults.size >= lookupCount) {
            consolidateResults()
        }
    }

    /**
     * Takes a copy of the sanitised raw scan result, merges fields from the other lookup results
     * into it and returns an expense for every stored result.
     */
    private fun consolidateResults() {

        // Without a raw scan entry there is nothing to merge into, so no expenses are returned.
        val result = lookupResults[Lookup.RawDocumentScan]?.copy() ?: return

        val amount = result.amount // From DocumentScan raw data
        if (!amount.isNullOrBlank()) {
            result.amount = regexStrip(amount, REGEX_DECIMAL)
        }

        // Add data from the other lookups
        listOf(Lookup.ShallowDB_EntityByVAT, Lookup.Google_Places, Lookup.ShallowDB_EntityByAttr).forEach {
            if (lookupResults.containsKey(it)) {
                val otherResult = lookupResults[it]
                // Text fields may also be replaced when they closely match
                result.name = setResultField(result.name, otherResult?.name, true)
                result.street = setResultField(result.street, otherResult?.street, true)
                result.number = setResultField(result.number, otherResult?.number, true)
                result.city = setResultField(result.city, otherResult?.city, true)
                result.country = setResultField(result.country, otherResult?.country, true)
                result.zipCode = setResultField(result.zipCode, otherResult?.zipCode)
                // Remaining fields are only filled in when missing
                result.latitude = setResultField(result.latitude, otherResult?.latitude)
                result.longitude = setResultField(result.longitude, otherResult?.longitude)
                result.mcc = setResultField(result.mcc, otherResult?.mcc)
                result.mcg = setResultField(result.mcg, otherResult?.mcg)
            }
        }

        // Store the merged copy as the consolidated one
        lookupResults[Lookup.Consolidated_Results] = result

        val expenses = HashMap<Lookup, ExpenseItem>()
        // One expense per stored lookup, including Consolidated_Results.
        lookupResults.forEach {
            val expense = setExpenseItem(it.value)
            expenses[it.key] = expense
        }
        // With no listener set, the consolidated expenses are dropped, so set it before calling
        // processResults.
        onExpenseListener?.onExpenseReturned(expenses)
    }

    /**
     * Receives field values of results to compare and chooses either the old or the new value.
     */
    private fun setResultField(oldValue: String?, newValue: String?, compare: Boolean = false): String? {

        // Take the new value if the old one is blank or the literal "null" and the new one is not,
        // or if comparison is requested and both values match closely enough
        if ((oldValue.isNullOrBlank() && !newValue.isNullOrBlank())
                || oldValue.equals("null", true) && !newValue.equals("null", true)
                || compare && levenshteinMatch(oldValue, newValue)
        ) {
            return newValue
        }

        return oldValue
    }

    /**
     * Searches [ShallowDB] for all contact details, identified by VAT NUMBER
     *
     * @param result [LookupResultItem] with the scanned data
     */
    private fun shallowDbEntityByVAT(result: LookupResultItem?) {

        // Initialise ShallowDB helper
        val shallowDb = ShallowDB(context)
        shallowDb.setOnAPICallListener(object : ShallowDB.OnAPICallListener {

            override fun onCompanySearchResponse(results: List<ShallowDB.CompanyResult>?) {
                // results unavailable
            }

            override fun onVATSearchResponse(result: ShallowDB.VATResult?) {
                // results OK

                val lResult = LookupResultItem(
                    success = false,
                    name = result?.orgName,
                    street = result?.street,
                    number = result?.housenumber,
                    state = result?.state,
                    zipCode = result?.zipCode,
                    city = result?.city,
                    country = result?.country,
                    vatNo = result?.vatNumber,
                    regNumber = result?.regNumber
                )
                checkTestStatus(Lookup.ShallowDB_EntityByVAT, lResult)
            }

            override fun onCallError(errorMsg: String) {
                // Error with request
                checkTestStatus(Lookup.ShallowDB_EntityByVAT, LookupResultItem())
            }
        })

        var vatNumber = result?.vatNo

        // Before search, strip VAT number of all non-alphanumeric chars and only uppercase remaining alphanum chars
        if (!result?.vatNo.isNullOrBlank()) {
            vatNumber = regexStrip(vatNumber.orEmpty(), REGEX_ALPHANUM).uppercase()
        }

        // Request API
        shallowDb.getCompanyByVATCode(vatNumber)
    }

    /**
     * Searches [ShallowDB] for all matching companies identified by attributes passed as parameters
     *
     * @param result [LookupResultItem] with the scanned data
     */
    private fun shallowDbEntityByAttr(result: LookupResultItem?) {

        val shallowDb = ShallowDB(context)
        shallowDb.setOnAPICallListener(object : ShallowDB.OnAPICallListener {

            override fun onCompanySearchResponse(results: List<ShallowDB.CompanyResult>?) {
                // results OK

                val item = results?.get(0) // Only first result

                val lResult = LookupResultItem(
                    success = false,
                    name = item?.title,
                    street = item?.street,
                    number = item?.houseNumber,
                    state = item?.city,
                    zipCode = item?.zipCode,
                    city = item?.city,
                    mcc = item?.mcc,
                    mcg = item?.mcg,
                    latitude = item?.latitude,
                    longitude = item?.longitude
                )

                checkTestStatus(Lookup.ShallowDB_EntityByAttr, lResult)
            }

            override fun onVATSearchResponse(result: ShallowDB.VATResult?) {
                // VAT call, not implemented for this method
            }

            override fun onCallError(errorMsg: String) {
                // Error with request
                checkTestStatus(Lookup.ShallowDB_EntityByAttr, LookupResultItem())
            }
        })
        shallowDb.getCompanyByAttributes(result?.name, result?.street, result?.zipCode, null)
    }

    /**
     * Search Google Places for a matching venue
     *
     * @param result [LookupResultItem] with the scanned data
     */
    private fun getPlaceByGoogle(result: LookupResultItem) {
        val google = GooglePlacesProxy(context)

        google.setOnAPICallListener(object : GooglePlacesProxy.OnAPICallListener {
            override fun onPlaceFound(place: GooglePlacesProxy.GooglePlace?) {

                val lResult = LookupResultItem(
                    success = false,
                    name = place?.name,
                    street = place?.address,
                    number = place?.number,
                    city = place?.town,
                    country = place?.country,
                    zipCode = place?.postCode,
                    latitude = place?.lat.toString(),
                    longitude = place?.lng.toString()
                )
                checkTestStatus(Lookup.Google_Places, lResult)
            }

            override fun onPredictionsFound(predictions: List<GooglePlacesProxy.GoogleSuggestion>) {
                if (predictions.isEmpty()) {
                    // No prediction: fall back to the device's country
                    val deviceCountry = Locale.getDefault().country

                    val lResult = LookupResultItem(country = deviceCountry)

                    checkTestStatus(Lookup.Google_Places, lResult)
                } else {
                    // Select the first result and get place
                    google.getPlace(predictions[0].placeId!!)
                }
            }

            override fun onGeoNearbyFound(callId: UUID, data: ResponseBody?) {
                // returns geocoded nearby places - not implemented
            }

            override fun onGeoRawPredictionsFound(data: ResponseBody?) {
                // nearby API call data returned
            }

            override fun onNearbyFound(foundList: List<GooglePlacesProxy.GoogleSuggestion>) {
                // returns non-geocoded nearby places - not implemented
            }

            override fun onCallError(errorMsg: String?) {
                // Error paths still store an empty result so the count is reached; its blank
                // fields never replace existing ones in setResultField.
                checkTestStatus(Lookup.Google_Places, LookupResultItem())
            }

        })

        // Build string of all data entries to allow for better chance of match with google search
        val query = StringWriter()
        result.name?.let { query.append("$it ") }
        result.street?.let { query.append("$it ") }
        result.city?.let { query.append("$it ") }
        // Country is appended without a trailing blank; trim removes the trailing blank left when
        // country is null. With all fields null the query is empty.
        result.country?.let { query.append(it) }

        // Remove possible trailing or leading blanks
        val cleanQuery = query.toString().trim()

        // Do the lookup
        google.getSuggestions(cleanQuery)
    }

    /**
     * Removes all characters matching [pattern] from [sequence].
     */
    private fun regexStrip(sequence: String, pattern: String = REGEX_ALPHANUM): String = Regex(pattern = pattern).replace(sequence, "")

    /**
     * Returns true if the edit distance between both strings lies within bounds derived from their lengths
     */
    private fun levenshteinMatch(s: String?, t: String?): Boolean {

        // Strings s and t are Null or Empty
        if (s.isNullOrEmpty() || t.isNullOrEmpty()) {
            return false
        }

        val m = s.length
        val n = t.length

        // Only two rows are kept and swapped after each column, so memory stays proportional to
        // s.length.
        var array1 = Array(m + 1) { it }
        var array2 = Array(m + 1) { 0 } // 0 is default value

        for (j in 1..n) {
            array2[0] = j

            for (i in 1..m) {
                val cost = if (s[i - 1] == t[j - 1]) 0 else 1

                array2[i] = minOf(array1[i] + 1, array2[i - 1] + 1, array1[i - 1] + cost)
            }

            // swap the arrays
            val swap = array1
            array1 = array2
            array2 = swap
        }

        val distance = array1[m]

        // Strings shorter than 3 need distance 0. Otherwise the distance may be at most
        // length / 5 + 2 for both strings.
        return !((s.length < 3 && distance > 0) || (t.length < 3 && distance > 0)
                || distance > (s.length / 5) + 2 || distance > (t.length / 5) + 2)
    }
}
