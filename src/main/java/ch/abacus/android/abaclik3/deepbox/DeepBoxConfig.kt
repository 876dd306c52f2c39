/*
 * Holds shared constants for the DeepBox screens: intent-extra and header keys, node type strings,
 * the paging step and network timeouts in milliseconds, plus a closed set of list kinds.
 */
package ch.abacus.android.abaclik3.deepbox

object DeepBoxConfig {
    const val NODE_ID = "nodeId"

    // Paging offset
    const val DEEP_BOX_DEFAULT_OFFSET = 50

    // Extras
    const val DEEP_BOX_ACCOUNT_ID = "deepBoxAccountId"
    const val BOX_NODE_ID = "boxNodeId"
    const val DEEP_BOX_NODE_ID = "deepBoxNodeId"
    const val DEEP_BOX_SESSION_ID = "session_id"
    const val DEEP_BOX_EXTRA_NEW = "deepBoxExtraNew"
    const val DEEP_BOX_EXTRA_URI = "uri"

    // Header Extras
    const val HEADER_INITIALS = "headeInitials"
    const val HEADER_TITLE = "title"
    const val HEADER_USERNAME = "headerTextUsername"
    const val HEADER_BOXNAME = "headerTextBoxname"

    // Node-Types
    const val DEEP_BOX_FILE = "file"
    /**
     * Compared with Node.type, as DeepBoxMoveAdapter does to tell whether the selected node is a
     * folder.
     */
    const val DEEP_BOX_FOLDER = "folder"

    // Timeout
    const val DEEP_BOX_NETWORK_CALL_TIMEOUT_CONNECT = 30000L // 30 Sec.
    const val DEEP_BOX_NETWORK_CALL_TIMEOUT_WRITE = 60000L // 1 Min.
    const val DEEP_BOX_NETWORK_CALL_TIMEOUT_READ = 60000L // 1 Min.

    /**
     * Sealed, so a when over ListType can cover all five kinds without an else branch.
     */
    sealed class ListType {
        object FILES : ListType()
        object SHARED : ListType()
        object TRASH : ListType()
        object OFFLINE : ListType()
        object QUEUE : ListType()
    }
}
