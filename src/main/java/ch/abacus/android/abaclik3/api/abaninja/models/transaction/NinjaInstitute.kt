/*
 * Immutable holder for an optional institute id and type, both strings.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.transaction

data class NinjaInstitute(
    val id: String?,
    val type: String?
)
