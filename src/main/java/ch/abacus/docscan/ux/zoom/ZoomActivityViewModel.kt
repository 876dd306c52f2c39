/*
 * Backs the zoom screen using a ScanDataClient. Setting scanPageGuid fetches that page's LiveData.
 * bitmap looks a page up by id and renders its image into an ImageView.
 */
package ch.abacus.docscan.ux.zoom

import android.app.Application
import android.widget.ImageView

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.pipeline.ScanDataClient

class ZoomActivityViewModel(val app: Application) : AndroidViewModel(app) {
    var scanClient: ScanDataClient = ScanDataClient(app)

    var scanPageLiveData: LiveData<ScanPage>? = null

    var scanPageGuid: String = ""
        set(value) {
            field = value
            // Each assignment replaces the LiveData, even when the same guid is set again.
            scanPageLiveData = scanClient.getScanPageLiveData(scanPageGuid)
        }

    fun bitmap(scanPageId: String, imageView: ImageView): Unit {
        scanClient.withScanPage(scanPageId) { scanPage ->
            if (scanPage != null) {
                scanClient.renderScanPageImage(scanPage, imageView, true)
            }
        }
    }
}
