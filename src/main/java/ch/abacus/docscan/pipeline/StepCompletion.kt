/*
 * Last step of the pipeline. It writes the device metadata, copies each word's ngram tags onto the
 * word, marks the page complete and saves it through the repository. After the save it clears the
 * line relationships and the ngrams, stores the page's OCR HTML and signals completion.
 */
package ch.abacus.docscan.pipeline

import android.content.Context
import android.os.Build
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.room.scan.ScanPageRepository
import ch.abacus.docscan.ux.zoom.OcrHtmlStore
import java.io.IOException
import org.koin.core.KoinComponent
import org.koin.core.inject

class StepCompletion(scanPage: ScanPage, context: Context, sessionGuid: String) :
    BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {

    private val scanPageRepository: ScanPageRepository by inject()

    @Throws(IOException::class)
    override fun main() {
        super.main()

        val os = "Android-" + Build.VERSION.SDK
        val osVersion = Build.VERSION.RELEASE
        val device = Build.MODEL
        val appVersion = "0.1.23"
        // The format is Android-<SDK>-<model>/<release>:<app version>:Unknown, for example
        // Android-30-X1/11:0.1.23:Unknown.
        scanPage.metadata.deviceId = "$os-$device/$osVersion:$appVersion:Unknown"

        structure.words.forEach{word ->
            word.tags = word.ngrams.flatMap{it.tags}.toMutableList()
        }

        scanPage.processingComplete = true

        // This call comes before the cleanup below, so the page is passed on with its
        // relationships and ngrams still set.
        scanPageRepository.updateScanPage(sessionGuid, scanPage)

        // Cleanup
        scanPage.structure.lineSpatialRelationships = null

        scanPage.structure.lines.flatMap { it.words }.forEach { word ->
            word.tags = word.ngrams.flatMap{it.tags}.toMutableList()
            word.ngrams.clear()
        }

        // --- save html OCR text
        OcrHtmlStore.storeOcrHtmlForScanPage(scanPage, context)

        completed()
    }
}
