/*
 * These are the events a receipt pager raises: an add request for a session, and taps on a scanned
 * item.
 */
package ch.abacus.android.abaclik3.modules.expenses

import ch.abacus.android.abaclik3.libs.data.ScannedDocumentItem

interface ReceiptAdapterCallback {
    fun onAddReceipt(sessionId: String?)
    fun onReceiptClicked(scannedDocumentItem: ScannedDocumentItem)
    fun onReceiptDelete(scannedDocumentItem: ScannedDocumentItem)
}
