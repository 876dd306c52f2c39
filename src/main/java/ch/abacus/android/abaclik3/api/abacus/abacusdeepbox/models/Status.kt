/*
 * Result of getStatus: active and accessible flags plus a document-type map.
 */
package ch.abacus.android.abaclik3.api.abacus.abacusdeepbox.models

data class Status(
    val isActive: Boolean,
    val isAccessible: Boolean,
    val documentTypes: Map<String, String>
)
