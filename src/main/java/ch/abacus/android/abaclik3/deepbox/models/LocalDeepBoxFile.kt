/*
 * Describes a file tied to DeepBox and box node ids; account id defaults to 0L, scanner flag to
 * false and comment to null, while mimeType, docType and uploadToBusinessDeepBox have no defaults
 * and must be passed.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class LocalDeepBoxFile(
    val deepBoxNodeId: String,
    val boxNodeId: String,
    val nodeId: String,
    val fileUrl: String,
    val title: String,
    val deepBoxAccountId: Long = 0L,
    val isDocScannerFile: Boolean = false,
    val mimeType: String?,
    val docType: Tuple?,
    val uploadToBusinessDeepBox: Boolean?,
    val comment: String? = null
)
