/*
 * Pairs a top-level error message with a list of per-property violations, either of which may be
 * null.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.expense

data class ValidationError (
    val message: ValidationErrorMessage?,
    val violations: ArrayList<ViolationError>?
)
