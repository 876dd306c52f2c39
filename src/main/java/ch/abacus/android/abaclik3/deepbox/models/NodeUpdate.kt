/*
 * Only name must be passed, since the other three fields default to null, so a caller can set just
 * the name.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class NodeUpdate(
    val name: String?,
    val parentNodeIdModified: Boolean? = null,
    val parentNodeId: String? = null,
    val analysisStatus: String? = null


)
