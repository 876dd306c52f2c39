/*
 * Holds a user's email, first name and last name, any of which may be null.
 */
package ch.abacus.android.abaclik3.api.abaninja.models

data class NinjaUser (
    val email: String?,
    val first_name: String?,
    val last_name: String?
)
