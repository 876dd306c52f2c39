/*
 * Describes one scanned page: its file, session and page ids, flags for a found QR or ESR code,
 * and the ScanPage.
 */
package ch.abacus.android.abaclik3.libs.data

import ch.abacus.docscan.model.structure.ScanPage

data class ScannedDocumentItem(
    var filename: String? = null,
    var sessionId: String? = null,
    var pageId: String? = null,
    var qrCode: Boolean = false,
    var esrCode: Boolean = false,
    var scanPage: ScanPage? = null
) {
    /**
     * Equality looks only at filename, so items with different pages but the same filename are
     * equal, and so are two items whose filename is null.
     */
    override fun equals(other: Any?): Boolean {
        return if(other is ScannedDocumentItem) {
            return filename.equals(other.filename)
        } else false
    }

    override fun hashCode(): Int {
        return filename?.hashCode() ?: 0
    }
}
