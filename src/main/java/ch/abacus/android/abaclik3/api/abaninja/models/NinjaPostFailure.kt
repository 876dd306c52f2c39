/*
 * Holds error, description, exception text and user id, all nullable.
 */
package ch.abacus.android.abaclik3.api.abaninja.models

data class NinjaPostFailure(
    val error: String?,
    val error_description: String?,
    val exception: String?,
    val user_id: Long?
)
