/*
 * Bundles a list of Node values with a Path, a Pagination and a size, and every field is nullable,
 * so callers must check each one.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class PathData(
        val nodes: ArrayList<Node>?,
        val path: Path?,
        val pagination: Pagination?,
        val size: Int?
)
