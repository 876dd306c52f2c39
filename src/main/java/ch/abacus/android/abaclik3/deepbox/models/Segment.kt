/*
 * A minimal node reference made of id, name and MIME type, each nullable.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class Segment(
    val nodeId: String?,
    val name: String?,
    val mimeType: String?,
)
