package ch.abacus.docscan.model.structure

import com.google.gson.annotations.SerializedName

/**
 * The kind of a tag's payload. rawValue is its name in JSON and the key of ScanPage.tagResults.
 */
enum class ScanPayloadType(val rawValue: String) {
    @SerializedName("scanKeyword") keyword("scanKeyword"),
    @SerializedName("scanAmount") amount("scanAmount"),
    @SerializedName("scanDate") date("scanDate"),
    @SerializedName("scanTime") time("scanTime"),
    @SerializedName("scanPhoneNumber") phoneNumber("scanPhoneNumber"),
    @SerializedName("scanCardNumber") creditCardNumber("scanCardNumber"),
    @SerializedName("scanAreaAddress") areaAddress("scanAreaAddress"),
    @SerializedName("scanStreetAddress") streetAddress("scanStreetAddress"),
    @SerializedName("scanVatCode") vatCode("scanVatCode"),
    @SerializedName("scanCountry") country("scanCountry"),
    @SerializedName("scanContact") contact("scanContact"),
    @SerializedName("scanEsr") esr("scanEsr"),
    @SerializedName("scanPercentage") percentage("scanPercentage"),
    @SerializedName("scanTaxAmount") taxAmount("scanTaxAmount");

    companion object {
        /**
         * Null for a string that is neither a raw value nor a name.
         */
        operator fun invoke(value: String) = values().firstOrNull { it.rawValue == value || it.name == value }
    }
}
