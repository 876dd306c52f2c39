/*
 * Wraps a nullable list of PathSegment values, and as a data class two paths are equal when their
 * lists are equal.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class Path(
        val segments: ArrayList<PathSegment>?
)
