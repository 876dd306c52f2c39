/*
 * Holds one page of DeepBox results: a nullable list of DeepBox items, optional pagination and a
 * non-null size count.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class DeepBoxData(
    val deepBoxes: ArrayList<DeepBox>?,
    val pagination: Pagination?,
    val size: Int
)
