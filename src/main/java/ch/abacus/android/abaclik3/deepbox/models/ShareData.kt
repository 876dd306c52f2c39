/*
 * Holds the list of shares together with the roles on offer, as nullable lists.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class ShareData(
    val shares: ArrayList<Share>?,
    val availableRoles: ArrayList<Role>?,
)
