/*
 * Holds one entry of a node path: its id, name, MIME type, type, policy and a nullable share flag.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class PathSegment(
    val nodeId: String?,
    val name: String?,
    val mimeType: String?,
    val type: String?,
    val policy: NodePolicy?,
    val hasShares: Boolean?,
)
