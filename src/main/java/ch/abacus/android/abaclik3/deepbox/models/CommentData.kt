/*
 * Holds one list of comments with pagination and a size count, all nullable.
 */
package ch.abacus.android.abaclik3.deepbox.models

import java.util.ArrayList

data class CommentData(
    val comments: ArrayList<Comment>?,
    val pagination: Pagination?,
    val size: Int?
)
