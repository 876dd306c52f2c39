/*
 * Holds one optional target parent node id, which is null when omitted at construction.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class NodeMove(
    val targetParentNodeId: String? = null,
)
