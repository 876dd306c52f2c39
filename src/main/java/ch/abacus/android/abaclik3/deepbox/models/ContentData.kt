/*
 * Lists nodes together with their path, pagination and a size; every field may be null.
 */
package ch.abacus.android.abaclik3.deepbox.models

import java.util.ArrayList

data class ContentData(
    val nodes: ArrayList<Node>?,
    val path: Path?,
    val pagination: Pagination?,
    val size: Int?
)
