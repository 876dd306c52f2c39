/*
 * Takes document scanner results, renders the receipt page into the dialog's image view, saves it
 * under the session's receipt filename and points the dialog at that file before showing its info.
 */
package ch.abacus.android.abaclik3.deepbox.views

import android.content.Context
import ch.abacus.android.abaclik3.libs.data.ScannedDocumentItem
import ch.abacus.android.abaclik3.libs.helpers.DocScanner

internal class DeepBoxNewItemDialogScanResultHandler(private val docScanner: DocScanner, private val context: Context, private val dialog: DeepBoxNewItemDialog, private val sessionId: String): Function1<ArrayList<ScannedDocumentItem>?, Unit> {
  override fun invoke(scannedItems: ArrayList<ScannedDocumentItem>?) {
    // A null or empty result leaves the dialog unchanged.
    if(scannedItems!=null && scannedItems.isNotEmpty()) {
      // The receipt image is the first scanned item that is neither a QR nor an ESR code
      val scanPage = scannedItems.firstOrNull { !it.qrCode && !it.esrCode }?.scanPage
      // If every item is a QR or ESR code, nothing is rendered or saved.
      if(scanPage!=null) {
        docScanner.renderScanPageImage(scanPage, dialog.imageView)
        // The filename uses receipt index 0 with an empty suffix and is stored on the list's first
        // item, which saveScannedImage then reads back.
        scannedItems.first().filename = DocScanner.getReceiptImageFilename(sessionId, 0, "")
        docScanner.saveScannedImage(scannedItems.get(0).filename, scanPage)
        dialog.file = DocScanner.getReceiptImageFile(context, sessionId, 0)
        dialog.showFileInfo()
      }
    }
  }
}
