/*
 * Place details from the response; SerializedName maps the snake_case JSON keys onto these
 * properties.
 */
package ch.abacus.docscan.lookup

import com.google.gson.annotations.SerializedName

data class Result(
    @SerializedName("address_components")
    val addressComponents: List<AddressComponent>,
    @SerializedName("international_phone_number")
    val internationalPhoneNumber: String,
    val name: String,
    val types: List<String>
)
