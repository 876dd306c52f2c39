/*
 * Holds one postal address with all fields nullable; it is not a data class, so instances compare
 * by reference.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.address

class NinjaAddress(
    val type: String?,
    val street: String?,
    val houseNumber: String?,
    val state: String?,
    val city: String?,
    val postalCode: String?,
    val countryCode: String?)
