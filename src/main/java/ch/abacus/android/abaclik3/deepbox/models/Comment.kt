/*
 * Bundles a comment's id and text with its created and modified contexts and its policy.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class Comment(
    val commentId: String?,
    val created: TimeUserContext?,
    val modified: TimeUserContext?,
    val commentPolicy: CommentPolicy?,
    val text: String?
)
