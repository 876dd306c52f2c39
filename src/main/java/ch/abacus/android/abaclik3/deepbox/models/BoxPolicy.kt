/*
 * Groups ten nullable Boolean permission flags for a box; nothing here decides how a null flag is
 * treated.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class BoxPolicy(
    val canListQueue: Boolean?,
    val canAddQueue: Boolean?,
    val canPurge: Boolean?,
    val canRename: Boolean?,
    val canShare: Boolean?,
    val canAdminKeys: Boolean?,
    val canCreateBox: Boolean?,
    val canListFilesRoot: Boolean?,
    val canAddFilesRoot: Boolean?,
    val canAccessTrash: Boolean?
)
