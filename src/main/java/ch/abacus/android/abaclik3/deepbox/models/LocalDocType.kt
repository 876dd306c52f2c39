/*
 * Describes a document type by id, German, French and English names, folder and subfolder, all
 * nullable.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class LocalDocType(
    val id: String?,
    val nameGerman: String?,
    val nameFrench: String?,
    val nameEnglish: String?,
    val folder: String?,
    val subFolder: String?
)
