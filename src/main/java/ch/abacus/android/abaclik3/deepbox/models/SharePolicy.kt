/*
 * Two nullable Boolean flags, canDelete and canEdit, describing what a share permits.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class SharePolicy(
    val canDelete: Boolean?,
    val canEdit: Boolean?,
)
