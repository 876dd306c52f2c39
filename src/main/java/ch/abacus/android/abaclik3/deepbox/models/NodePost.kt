/*
 * Carries a nullable list of file strings, where null and an empty list remain distinct values.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class NodePost(
    val files: ArrayList<String>?
)
