/*
 * Carries a nullable validity end, kept as a plain string, plus an optional description.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class BoxKeyAdd(
    val validUntil: String?,
    val description: String?
)
