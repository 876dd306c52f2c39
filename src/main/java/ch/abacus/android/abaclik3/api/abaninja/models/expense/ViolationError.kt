/*
 * Pairs one error message with a property string, and both may be null.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.expense

data class ViolationError (
    val message: ValidationErrorMessage?,
    val property: String?
)
