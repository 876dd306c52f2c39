/*
 * Caches each page's recognised-text HTML in app-private storage. The builder's output is
 * compressed into an "html" folder under filesDir, named by page id, and later read back and
 * decompressed by id. A page without lines produces no file, so reading it back returns null.
 */
package ch.abacus.docscan.ux.zoom

import android.content.Context

import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.util.compress
import ch.abacus.docscan.util.decompress

import java.io.File

class OcrHtmlStore {

    companion object {

        private fun ocrHtmlForScanPage(infoPage: ScanPage, context: Context): String? {
            return HtmlBuilder().scanPage(infoPage)
        }

        fun storeOcrHtmlForScanPage(scanPage: ScanPage, context: Context) {
            val ocrHtml = ocrHtmlForScanPage(scanPage, context)

            if (ocrHtml != null) {
                val storageRoot = File(context.filesDir, "html")
                if (!storageRoot.exists()) storageRoot.mkdir()

                // For example, page id "p1" is stored as html/p1.html.gz.
                val dst = File(storageRoot, "${scanPage.id}.html.gz")
                // Overwrites any earlier file for the same page.
                dst.writeBytes(ocrHtml.compress())
            }
        }

        fun ocrHtmlForScanPage(scanPageId: String, context: Context): String? {
            val root = File(context.filesDir, "html")
            // Creating the folder here does not change the result: a missing file still yields
            // null.
            if (!root.exists()) {
                root.mkdir()
            }
            val f = File(root, "$scanPageId.html.gz")
            if (f.exists()) {
                return f.readBytes().decompress()
            }
            return null
        }
    }
}
