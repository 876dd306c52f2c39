/*
 * Wraps a single nullable document type string in its own data class.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class DocTypeTuple(
    val documentType: String?
)
