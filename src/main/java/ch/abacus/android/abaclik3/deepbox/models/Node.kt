/*
 * Immutable record for one node, holding its owner, created, modified and accessed contexts,
 * policy, size and status strings. Only type is non-null, so constructing a Node needs at least
 * that value.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class Node(

    val nodeId: String?,

    val name: String?,

    val mimeType: String?,

    val type: String,

    val ownerUser: UserContext?,

    val created: TimeUserContext?,

    val modified: TimeUserContext?,

    val accessed: TimeUserContext?,

    val policy: NodePolicy?,

    val hasShares: Boolean?,

    val size: Int?,

    val analysisStatus: String?,

    val documentType: String?
)
