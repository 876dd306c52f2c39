/*
 * Builds a scan-completion handler for one session that wraps each page as a ScannedDocumentItem,
 * flagging QR and ESR codes, then passes the list to results.
 */
package ch.abacus.android.abaclik3.libs.helpers

import ch.abacus.android.abaclik3.libs.data.ScannedDocumentItem
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.session.ScanSession

internal val receiptImagesCollector = { sessionId : String,
                                           results: (ArrayList<ScannedDocumentItem>) -> Unit ->
    { _: ScanSession?, scanPages: List<ScanPage>? ->
        val pages = scanPages.orEmpty()
        var countPages = pages.size
        val scannedDocuments = ArrayList<ScannedDocumentItem>()
        pages.forEach { page ->
            val scannedItem = ScannedDocumentItem()
            scannedItem.sessionId = sessionId
            scannedItem.pageId = page.id
            scannedItem.qrCode = page.qrCode != null
            scannedItem.esrCode = page.esrCode != null
            scannedItem.scanPage = page
            scannedDocuments.add(scannedItem)
            countPages -= 1
        }
        // countPages falls by one per page, so it is zero after the loop and results runs once per
        // call, with an empty list for null pages.
        if (countPages == 0) {(results)(scannedDocuments) }

    }
}
