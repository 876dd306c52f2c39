/*
 * Wraps one message format string, which may be null.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.expense

data class ValidationErrorMessage (
    val defaultFormatString: String?
)
