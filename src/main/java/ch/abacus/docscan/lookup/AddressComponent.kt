/*
 * Holds one Gson-mapped address part: long name, short name and its type tags.
 */
package ch.abacus.docscan.lookup

import com.google.gson.annotations.SerializedName

data class AddressComponent(
    @SerializedName("long_name")
    val longName: String,
    @SerializedName("short_name")
    val shortName: String,
    val types: List<String>);
