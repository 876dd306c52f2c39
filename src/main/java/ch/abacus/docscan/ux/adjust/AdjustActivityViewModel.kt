/*
 * Turns a scan page GUID into live page data through a ScanDataClient, and uses that same client
 * to render a page image into an ImageView.
 */
package ch.abacus.docscan.ux.adjust

import android.app.Application
import android.widget.ImageView

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.pipeline.Pipeline
import ch.abacus.docscan.pipeline.ScanDataClient

import org.koin.core.KoinComponent
import org.koin.core.inject

class AdjustActivityViewModel(application: Application) : AndroidViewModel(application), KoinComponent {
    val app = application
    val pipeline: Pipeline by inject()
    var scanClient: ScanDataClient = ScanDataClient(app)
    var scanPageLiveData: LiveData<ScanPage>? = null

    /**
     * Until a GUID is assigned, scanPageLiveData stays null. Each assignment swaps in a new
     * LiveData object, so observers must re-read scanPageLiveData afterwards.
     */
    var scanPageGuid: String = ""
        set(value) {
            field = value
            scanPageLiveData = scanClient.getScanPageLiveData(value)
        }

    fun bitmap(scanPage: ScanPage, imageView: ImageView) {
        scanClient.renderScanPageImage(scanPage, imageView, true)
    }
}
