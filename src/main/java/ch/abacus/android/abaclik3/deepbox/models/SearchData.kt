/*
 * Pairs a nullable list of search items with their pagination details.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class SearchData(
    val items: ArrayList<SearchItem>?,
    val pagination: Pagination?,
)
