/*
 * Contact details held as three non-null string lists for mail, phone and mobile.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.address

data class NinjaContact(
    val mail: ArrayList<String>,
    val phone: ArrayList<String>,
    val mobile: ArrayList<String>
)
