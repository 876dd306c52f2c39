/*
 * Groups six nullable permission flags, so a null flag stays distinct from false and callers must
 * decide how to treat it.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class DeepBoxPolicy(
    val canPurge: Boolean?,
    val canRename: Boolean?,
    val canCreateBox: Boolean?,
    val canListQueue: Boolean?,
    val canAccessFiles: Boolean?,
    val canAccessTrash: Boolean?
)
