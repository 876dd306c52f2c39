/*
 * The view model reads scan options and a session id from the launching intent, creating and
 * storing a new session when none is given. It exposes live data for the session's stored scan
 * pages and the pipeline state, and observes the latest location forever so that a current value
 * is at hand for page metadata. A picked file URI becomes a page that is thumbnailed, run through
 * the pipeline and stored, while QR or ESR strings from the camera become pages with a ready scan
 * result that are stored directly. Structures reported per page id are reattached when the page
 * list is read, and clearing removes the location observer and shuts the pipeline down.
 */
package ch.abacus.docscan.ux.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import ch.abacus.docscan.R
import ch.abacus.docscan.gps.LocationEntity
import ch.abacus.docscan.model.ScanResultFromEsr
import ch.abacus.docscan.model.ScanResultFromQr
import ch.abacus.docscan.model.metadata.CaptureLocation
import ch.abacus.docscan.model.metadata.ScanPageMetaData
import ch.abacus.docscan.model.structure.DocumentType
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.pipeline.Pipeline
import ch.abacus.docscan.room.gps.LocationRepository
import ch.abacus.docscan.room.scan.ScanPageRepository
import ch.abacus.docscan.session.ScanSession
import ch.abacus.docscan.util.ThumbnailStore
import ch.abacus.docscan.ux.camera.CameraActivity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import java.util.Date
import java.util.UUID

class ScanActivityViewModel(intent: Intent) : ViewModel(), KoinComponent {

    /**
     * Each dependency is resolved from Koin on its first access.
     */
    private val scanPageRepository: ScanPageRepository by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get()
    }
    val pipeline: Pipeline by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get()
    }

    /**
     * Holds the same LiveData as locationLiveData, and is read by getScanPageMetaData when
     * stamping capture metadata.
     */
    private var lastLocation: LiveData<LocationEntity>? = null
    /**
     * The observer does nothing; it exists so that the switchMap result has an active observer and
     * keeps its value updated.
     */
    private val locationObserver = Observer<LocationEntity> { }
    private val locationRepository: LocationRepository by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get()
    }

    var currentScanPage: ScanPage? = null
    /**
     * Keyed by scan page id and filled by onScanPageScanned.
     */
    var scanStructures: MutableMap<String, ScanStructure> = mutableMapOf()

    val defaultPicker: Int
    val imagePath: String?
    val esrMode: Boolean
    val allowsInvoices: Boolean
    private val allowsDocuments: Boolean
    val deepBoxMode : Boolean
    var sessionGuid = ""
    private val locationLiveData: LiveData<LocationEntity>
    var scanPageLiveData: LiveData<List<ScanPage>>
    val pipelineState: LiveData<Pipeline.State>

    init {
        // A missing default_picker extra means the camera picker.
        defaultPicker = intent.getIntExtra(ScanActivity.ARG_DEFAULT_PICKER, ScanActivity.DEFAULT_PICKER_CAMERA)
        imagePath = intent.getStringExtra(ScanActivity.ARG_IMAGE_PATH)
        esrMode = intent.getBooleanExtra(ScanActivity.ARG_ESR_MODE, false)
        allowsInvoices = intent.getBooleanExtra(ScanActivity.ARG_ALLOWS_INVOICES, false)
        allowsDocuments = intent.getBooleanExtra(ScanActivity.ARG_ALLOWS_DOCUMENTS, false)
        deepBoxMode = intent.getBooleanExtra(ScanActivity.ARG_DEEP_BOX_MODE, false)

        val intentSessionGuid = intent.getStringExtra(ScanActivity.ARG_SESSION)
        // A new session gets a random UUID and is inserted in a fire-and-forget coroutine, so
        // sessionGuid is used below before the insert may have finished.
        if (intentSessionGuid == null) {
            val scanSession = ScanSession()
            scanSession.guid = UUID.randomUUID().toString()
            this.sessionGuid = scanSession.guid
            GlobalScope.launch {
                scanPageRepository.insertOrUpdateSession(scanSession)
            }
        } else {
            this.sessionGuid = intentSessionGuid
        }
        val locationListLiveData = locationRepository.getLocations()!!
        // Whenever the location list changes, this switches to the single location of the first
        // entry; an empty or null list falls back to id 0.
        this.locationLiveData = Transformations.switchMap(locationListLiveData) {
            locationRepository.getLocation(it?.firstOrNull()?.id ?: 0)
        }
        this.lastLocation = locationLiveData
        locationLiveData.observeForever(locationObserver)

        // The !! throws if the repository returns no LiveData for this session.
        this.scanPageLiveData = scanPageRepository.getScanPagesForSessionLiveData(sessionGuid)!!
        pipelineState = pipeline.currentState
    }

    /**
     * With no current page, both code checks pass, so the spinner's visibility then depends only
     * on the mode and the two allow flags.
     */
    fun getSpinnerVisible() = !deepBoxMode &&
            (allowsDocuments || allowsInvoices) &&
            currentScanPage?.esrCode == null &&
            currentScanPage?.qrCode == null

    /**
     * The live objects are changed in place: each page gets its recorded structure or a fresh
     * ScanStructure, and an empty list is returned while the LiveData has no value yet.
     */
    fun getScanPages(): List<ScanPage> {
        return scanPageLiveData.value?.apply {
            forEach {
                it.structure = scanStructures.get(it.id) ?: ScanStructure()
            }
        } ?: listOf()
    }

    /**
     * The result is passed to the pipeline as the allowed types; for example, documents without
     * invoices gives receipt and other, and deepBox mode gives an empty list.
     */
    private fun getAllowedDocumentTypes() = if (!deepBoxMode) {
        when {
            allowsDocuments && allowsInvoices -> listOf(
                DocumentType.invoice,
                DocumentType.receipt,
                DocumentType.other
            )
            allowsDocuments && !allowsInvoices -> listOf(
                DocumentType.receipt,
                DocumentType.other
            )
            !allowsDocuments && allowsInvoices -> listOf(DocumentType.receipt, DocumentType.invoice)
            !allowsDocuments && !allowsInvoices -> listOf(DocumentType.receipt, DocumentType.invoice)
            else -> listOf()
        }
    } else {
        listOf()
    }

    /**
     * Returns null when there is no current page or its type is none of the three listed.
     */
    fun getSpinnerSelectedIndex() = when (currentScanPage?.documentType) {
        DocumentType.receipt -> 0
        DocumentType.invoice -> 1
        DocumentType.other -> if (allowsDocuments && allowsInvoices) 2 else if (allowsInvoices) 0 else 1
        else -> null
    }

    /**
     * Returns an array resource id, whose positions spinnerDocumentType maps back to types.
     */
    fun getSpinnerItems() = if (allowsInvoices) {
        if (allowsDocuments) {
            R.array.document_type_receipt_invoice_deepBox
        } else {
            R.array.document_type_receipt_invoice
        }
    } else {
        R.array.document_type_receipt_deepBox
    }

    /**
     * Maps a spinner position to a type under the same flags as getSpinnerItems; for example, with
     * invoices only, position 1 gives invoice, and with neither flag, position 1 gives other.
     */
    fun spinnerDocumentType(pos: Int) = if (allowsInvoices) {
        if (allowsDocuments) {
            when (pos) {
                0 -> DocumentType.receipt
                1 -> DocumentType.invoice
                else -> DocumentType.other
            }
        } else {
            when (pos) {
                0 -> DocumentType.receipt
                else -> DocumentType.invoice
            }
        }
    } else {
        when (pos) {
            0 -> DocumentType.receipt
            else -> DocumentType.other
        }
    }

    /**
     * Runs in a fire-and-forget coroutine, so the call returns before the rows are deleted.
     */
    fun deleteSessionAndScanPages() {
        GlobalScope.launch {
            scanPageRepository.deleteSessionAndScanPages(sessionGuid)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // observeForever is not tied to a lifecycle, so without this removal the observer would
        // stay registered after the view model is gone.
        locationLiveData.removeObserver(locationObserver)
        pipeline.shutdown()
    }

    /**
     * The page's own document type goes to the pipeline together with the types the intent flags
     * allow.
     */
    fun process(scanPage: ScanPage, context: ScanActivity, sessionGuid: String) {
        pipeline.process(
            scanPage,
            context,
            sessionGuid,
            scanPage.documentType,
            getAllowedDocumentTypes()
        )
    }

    /**
     * The page is stored under the given view model's session guid, in a fire-and-forget
     * coroutine.
     */
    private fun insertScanPage(scanActivityViewModel: ScanActivityViewModel, scanPage: ScanPage) {
        GlobalScope.launch {
            scanActivityViewModel.scanPageRepository.insertScanPage(
                scanActivityViewModel.sessionGuid,
                scanPage
            )
        }
    }

    /**
     * The thumbnail is written asynchronously while the page gets metadata, enters the pipeline
     * and is stored, and the pipeline state is then set to an initializing state with progress 0.
     * Setting the value directly requires the main thread.
     */
    fun open(uri: Uri, context: ScanActivity) {
        val scanPage = ScanPage()
        scanPage.id = UUID.randomUUID().toString()
        scanPage.sourceUri = uri.toString()
        GlobalScope.launch {
            ThumbnailStore.storeThumbnailForScanPage(context, scanPage, null)
        }
        scanPage.metadata = getScanPageMetaData()
        process(scanPage, context, sessionGuid)
        GlobalScope.launch {
            insertScanPage(this@ScanActivityViewModel, scanPage)
        }
        pipeline.currentState.value = Pipeline.State(true, "Initializing Scan", 0, scanPage)
    }


    /**
     * Kept here so that getScanPages can reattach the structure to the stored page.
     */
    fun onScanPageScanned(scanPage: ScanPage) {
        scanStructures[scanPage.id] = scanPage.structure
    }

    fun countryDialogDismissed(country: String) {
        // Resumes the paused current step: the locale code becomes an underscore followed by the
        // country, then the step is unpaused and completed. The !! throws if no step is current.
        val scanStep = pipeline.currentStep
        scanStep!!.scanPage.metadata.localeCode = "_$country"
        scanStep.paused = false
        scanStep.completed()
    }

    /**
     * Both extras may be present, and each then yields its own page, with the QR page added first.
     */
    fun handleCameraResult(data: Intent, context: Context) {
        val qr = if (data.hasExtra(CameraActivity.BARCODE_DATA)) data.getStringExtra(
            CameraActivity.BARCODE_DATA
        ) else null
        val esr = if (data.hasExtra(CameraActivity.ESR_DATA)) data.getStringExtra(
            CameraActivity.ESR_DATA
        ) else null
        if (qr != null) {
            addFromQrString(qr, context)
        }
        if (esr != null) {
            addFromEsrString(esr, context)
        }
    }

    /**
     * QR pages skip the pipeline; their scan result is built straight from the string.
     */
    private fun addFromQrString(qr: String, context: Context) {
        val scanPage = ScanPage()
        scanPage.id = UUID.randomUUID().toString()
        scanPage.metadata = getScanPageMetaData()
        scanPage.qrCode = qr
        scanPage.scanResult = ScanResultFromQr(qr, scanPage, context)
        insertScanPage(this, scanPage)
    }

    /**
     * Mirrors addFromQrString, but fills the ESR code and builds the result from the ESR string.
     */
    private fun addFromEsrString(esr: String, context: Context) {
        val scanPage = ScanPage()
        scanPage.id = UUID.randomUUID().toString()
        scanPage.metadata = getScanPageMetaData()
        scanPage.esrCode = esr
        scanPage.scanResult = ScanResultFromEsr(esr, scanPage, context)
        insertScanPage(this, scanPage)
    }

    /**
     * The capture date is always the current time, and a capture location is added only when the
     * last location has a value, with longitude passed before latitude.
     */
    private fun getScanPageMetaData(): ScanPageMetaData = ScanPageMetaData().apply {
        captureDate = Date()
        lastLocation?.value?.apply {
            captureLocation = CaptureLocation(
                this.longitude, this.latitude
            )
        }
    }

}
