/*
 * One search result, with node identity, modification context, policy, an integer size and the
 * path of its parent.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class SearchItem(
    val nodeId: String?,
    val name: String?,
    val mimeType: String?,
    val type: String?,
    val modified: TimeUserContext?,
    val nodePolicy: NodePolicy?,
    val size: Int?,
    val parentPath: Path?,
)
