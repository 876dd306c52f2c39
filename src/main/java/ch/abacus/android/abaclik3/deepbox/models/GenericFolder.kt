/*
 * Identifies a folder by id, node id and name, all nullable.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class GenericFolder(
    val id: String?,
    val nodeId: String?,
    val name: String?
)
