/*
 * Immutable user profile record in which every field is nullable except mainBox, which callers
 * must always supply.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class Me(

    val firstName: String?,

    val lastName: String?,

    val displayName: String?,

    val email: String?,

    val userId: String?,

    val initials: String?,

    val hue: Int?,

    val mainDeepBox: String?,

    val mainBox: String,
)
