/*
 * One page of boxes with its pagination data and a size count. The box list may be null.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class BoxData(val boxes: ArrayList<Box>?,
                   val pagination: Pagination?,
                   val size: Int)
