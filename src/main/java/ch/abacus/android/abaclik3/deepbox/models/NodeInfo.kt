/*
 * Bundles an optional Node with its path, share data and thumbnail URL.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class NodeInfo(

    val node: Node?,

    val path: Path?,

    val nodeShareData: ShareData?,

    val thumbnailUrl: String?,

)
