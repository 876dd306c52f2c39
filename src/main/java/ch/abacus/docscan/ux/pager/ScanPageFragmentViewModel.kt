/*
 * Holds state for one scanned page, with all data access going through a ScanDataClient. Setting
 * scanPageGuid fetches that page's LiveData, so the guid must be set before scanPageLiveData is
 * read. bitmap draws a given page into an ImageView.
 */
package ch.abacus.docscan.ux.pager

import android.app.Application
import android.widget.ImageView

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.pipeline.ScanDataClient

class ScanPageFragmentViewModel(val app: Application) : AndroidViewModel(app) {
    var index: Int = -1

    var scanClient: ScanDataClient = ScanDataClient(app)

    var scanPageLiveData: LiveData<ScanPage>? = null

    var scanPageGuid: String = ""
        set(value) {
            field = value
            // Each assignment replaces the LiveData, even when the same guid is set again.
            scanPageLiveData = scanClient.getScanPageLiveData(scanPageGuid)
        }

    fun bitmap(scanPage: ScanPage, imageView: ImageView): Unit {
        scanClient.renderScanPageImage(scanPage, imageView, true)
    }
}
