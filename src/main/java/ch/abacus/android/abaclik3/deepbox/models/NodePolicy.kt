/*
 * Holds a node's permissions as thirteen independent flags, each a nullable Boolean with no
 * default.
 */
package ch.abacus.android.abaclik3.deepbox.models

/**
 * Null is a third state beside true and false, so each check must decide how to treat a missing
 * flag.
 */
data class NodePolicy(
        val canListChildren: Boolean?,
        val canAddChildren: Boolean?,
        val canMoveWithinBox: Boolean?,
        val canMoveOutOfBox: Boolean?,
        val canDelete: Boolean?,
        val canPurge: Boolean?,
        val canRevert: Boolean?,
        val canDownload: Boolean?,
        val canReadNodeInfo: Boolean?,
        val canRename: Boolean?,
        val canShare: Boolean?,
        val canComment: Boolean?,
        val canMoveToInbox: Boolean?
)
