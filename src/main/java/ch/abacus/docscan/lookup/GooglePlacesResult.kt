/*
 * Gson model of a place-details response, with the place itself under result.
 */
package ch.abacus.docscan.lookup

import com.google.gson.annotations.SerializedName

data class GooglePlacesResult(
    @SerializedName("html_attributions")
    val htmlAttributions: List<Any>,
    val result: Result,
    val status: String
)
