/*
 * Holds one nullable role id for a share update.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class ShareUpdate(
        val roleId: String?
)
