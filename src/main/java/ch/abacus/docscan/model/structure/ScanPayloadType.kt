package ch.abacus.docscan.model.structure

import com.google.gson.annotations.SerializedName

/**
 * The kind of a tag's payload. rawValue is its name in JSON and the key of ScanPage.tagResults
 * ("date", ...; an amount is "scanAmount").
 */
enum class ScanPayloadType(val rawValue: String) {
    keyword("keyword"),
    @SerializedName("scanAmount") amount("scanAmount"),
    date("date"),
    time("time"),
    phoneNumber("phoneNumber"),
    creditCardNumber("creditCardNumber"),
    areaAddress("areaAddress"),
    streetAddress("streetAddress"),
    vatCode("vatCode"),
    country("country"),
    contact("contact"),
    esr("esr"),
    percentage("percentage"),
    taxAmount("taxAmount");

    companion object {
        /**
         * Null for a string that is neither a raw value nor a name.
         */
        operator fun invoke(value: String) = values().firstOrNull { it.rawValue == value || it.name == value }
    }
}
