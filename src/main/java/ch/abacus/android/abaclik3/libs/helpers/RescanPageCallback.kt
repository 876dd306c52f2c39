/*
 * Builds a scan-completion handler that sets the first page's document type from the expense doc
 * type, then sends that page back through the scan client for the same session. The scanner's
 * context is cast to AppCompatActivity, so it must be one, and progress is reported through
 * rescanProgressCallback.
 */
package ch.abacus.android.abaclik3.libs.helpers

import androidx.appcompat.app.AppCompatActivity
import ch.abacus.android.abaclik3.modules.expenses.ExpensesDetailsActivity
import ch.abacus.docscan.model.structure.DocumentType
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.pipeline.ScanDataClient
import ch.abacus.docscan.session.ScanSession

internal val rescanPageCallback = { scanner: DocScanner,
                                    type: ExpensesDetailsActivity.DocType,
                                    scanClient: ScanDataClient, sessionId: String ->
    rescan@{ _: ScanSession?, pages: List<ScanPage>? ->
        val scanPages = pages.orEmpty()
        // Returning here means no progress dialog or analysis follows.
        if (scanPages.isEmpty()) return@rescan
        when (type) {
            ExpensesDetailsActivity.DocType.INVOICE -> {
                // Only the first page is typed and rescanned. An empty page list skips
                // the rescan. Other doc types keep the page's existing type.
                scanPages[0].documentType = DocumentType.invoice
            }
            ExpensesDetailsActivity.DocType.RECEIPT -> {
                scanPages[0].documentType = DocumentType.receipt
            }
            else -> { }
        }
        val page = scanPages[0]
        scanClient.rescanPage(sessionId, page, scanner.context as AppCompatActivity, rescanProgressCallback(scanner))
    }
}
