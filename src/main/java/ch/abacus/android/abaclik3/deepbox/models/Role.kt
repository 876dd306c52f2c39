/*
 * Describes a role by its id, display name and description, each possibly null.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class Role(
    val roleId: String?,
    val displayName: String?,
    val description: String?,
)
