/*
 * Pairs an offset and a limit as non-nullable Ints, so both are always set, and as a data class it
 * compares them by value.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class Pagination(
    val offset: Int,
    val limit: Int
)
