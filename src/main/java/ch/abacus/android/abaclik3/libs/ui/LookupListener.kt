/*
 * Callback receiving the position and model of a chosen lookup row.
 */
package ch.abacus.android.abaclik3.libs.ui

interface LookupListener {
    fun itemSelected(position: Int, item: LookupListItemModel)
}
