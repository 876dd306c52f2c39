/*
 * Carries a user's display name, initials, integer hue and nullable me flag.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class UserContext(
        val displayName: String?,
        val me: Boolean?,
        val initials: String?,
        val hue: Int?
)
