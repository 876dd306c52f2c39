/*
 * One share, combining the recipient's name and email, a role, a user context, creation context,
 * permission policy and shared path.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class Share(
    val shareId: String?,
    val displayName: String?,
    val email: String?,
    val role: Role?,
    val withUser: UserContext?,
    val created: TimeUserContext?,
    val policy: SharePolicy?,
    val sharedPath: SharedPath?,
)
