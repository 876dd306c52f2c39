/*
 * Filters lookup items by a query string; implementers may override the default row layout and
 * initial selection of -1.
 */
package ch.abacus.android.abaclik3.libs.ui

import ch.abacus.android.abaclik3.R

interface LookupDataDelegate {

    val itemLayout: Int
        get() = R.layout.dialog_lookup_item

    val initialSelection: Long
        get() = -1L

    fun filterWith(query: String): List<LookupListItemModel>
}
