/*
 * Keeps one gzip-compressed JSON file per scan session under the app's files directory, named
 * after the session guid. updateQueryForScanSession works out from the pages' document types what
 * to store and writes it. queryForScanSession reads and decompresses that file, returning null
 * when none exists. Invoice updates read the earlier file first, so stored invoice pages build up
 * across calls, while a receipt write replaces the file.
 */
package ch.abacus.docscan.shallowdb

import android.content.Context

import ch.abacus.docscan.model.structure.DocumentType
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.util.compress
import ch.abacus.docscan.util.decompress

import java.io.File

import org.koin.core.KoinComponent

class ShallowDbQueryStore : KoinComponent {

    companion object {

        fun updateQueryForScanSession(
            scanSessionGuid: String,
            scanPages: List<ScanPage?>,
            context: Context
        ) {
            val documentTypes = mutableListOf<DocumentType>()
            for (scanPage in scanPages) {
                val docType = scanPage?.documentType
                if (docType != null) {
                    documentTypes += docType
                }
            }

            // The first invoice or receipt type among the non-null pages decides the branch; for
            // example, types [receipt, invoice] choose receipt.
            val relevantDocType =
                documentTypes
                    .firstOrNull {
                        listOf(
                            DocumentType.invoice,
                            DocumentType.receipt
                        ).contains(it)
                    }

            // Receipts store only the first receipt page, invoices merge into the stored pages
            var json: String? = null
            if (relevantDocType != null) {
                when (relevantDocType) {
                    // The first call below always finds a page, because relevantDocType came from
                    // a non-null page whose type is receipt.
                    DocumentType.receipt -> {
                        // The stored page is the first page whose type is receipt.
                        val firstPage = scanPages.filterNotNull().first { it.documentType == DocumentType.receipt }
                        json = ScanStructureAdapter(firstPage).json()
                    }
                    DocumentType.invoice -> {
                        val previousPages = queryForScanSession(scanSessionGuid, context)
                        val newAdapter =
                            ScanPagesAdapter.fromJson(previousPages)

                        // With no earlier adapter, null pages are dropped, so [p0, null, p2] is
                        // stored as two pages with p2 at position 1.
                        if (newAdapter == null) {
                            var updatedPages = mutableListOf<ScanPage>()
                            for (i in 0 until scanPages.count()) {
                                val page = scanPages[i]
                                if (page != null) {
                                    updatedPages += page
                                }
                            }

                            json = ScanPagesAdapter(updatedPages).json()
                        } else {
                            // Here indices follow the incoming list including nulls, so [p0, null,
                            // p2] updates stored indices 0 and 2 and skips index 1.
                            for (i in 0 until scanPages.count()) {
                                val page = scanPages[i]
                                if (page != null) {
                                    newAdapter.updatePageAtIndex(i, page)
                                }
                            }
                            json = newAdapter.json()
                        }
                    }
                    else -> {
                    }
                }
            }

            // Pages with neither invoice nor receipt type leave json null, so any existing session
            // file is left untouched.
            if (json == null) {
                return
            }

            val directory = File(context.filesDir, "shallowDb")
            if (!directory.exists()) {
                directory.mkdir()
            }
            // writeBytes replaces any earlier content of the session file.
            File(directory, "$scanSessionGuid.sdb.gz").writeBytes(
                json.compress()
            )
        }

        fun queryForScanSession(scanSessionGuid: String, context: Context): String? {
            val directory = File(context.filesDir, "shallowDb")
            if (!directory.exists()) {
                directory.mkdir()
            }
            val ssDbFile = File(directory, "$scanSessionGuid.sdb.gz")
            // Returns the decompressed JSON text, or null if nothing was stored for this guid.
            return if (ssDbFile.exists()) {
                ssDbFile
                    .readBytes()
                    .decompress()
            } else {
                null
            }
        }
    }
}
