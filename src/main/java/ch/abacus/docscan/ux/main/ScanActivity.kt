/*
 * Hosts a pager of scanned pages, gets images from the camera or the gallery, and hands them to
 * the view model for processing while showing the pipeline's progress. onCreate builds the view
 * model from the launching intent, observes its pipeline state and then opens a given image path
 * or starts a picker. Picked or captured images come back through onActivityResult into open,
 * which passes them to the view model. Each pipeline state toggles the progress overlay and the
 * confirm button, and page selection keeps the document type spinner in step with the current
 * page. The pipeline holds this activity as its context only between onResume and onPause.
 */
package ch.abacus.docscan.ux.main

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2

import ch.abacus.docscan.R
import ch.abacus.docscan.model.structure.DocumentType
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.pipeline.Pipeline
import ch.abacus.docscan.shallowdb.ShallowDbQueryStore
import ch.abacus.docscan.util.CapturePhotoUtils
import ch.abacus.docscan.util.hasContent
import ch.abacus.docscan.ux.adjust.AdjustActivity
import ch.abacus.docscan.ux.camera.CameraActivity
import ch.abacus.docscan.ux.camera.ProgressButton
import ch.abacus.docscan.ux.countrySelect.CountrySelectBottomDialog
import ch.abacus.docscan.ux.pager.ScanPagerAdapter
import ch.abacus.docscan.ux.zoom.ZoomActivity

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import org.koin.core.KoinComponent

/**
 * Also receives the country dialog's dismissal and forwards it to the view model.
 */
class ScanActivity : AppCompatActivity(), KoinComponent, CountrySelectBottomDialog.Listener {

    private var buttonCamera: ImageButton? = null
    private var buttonConfirm: ImageButton? = null

    /**
     * Set only when the pipeline state switches between active and inactive, so the overlay is
     * shown or hidden once per run; onKeyDown reads it to block the back key, and a result without
     * data resets it.
     */
    private var isScanning: Boolean = false
    private lateinit var tabLayout: TabLayout
    private var progressBar: ProgressBar? = null
    private lateinit var progressLayout: ConstraintLayout
    private lateinit var progressButton: ProgressButton
    private lateinit var progressImage: ImageView
    private lateinit var stepText: TextView
    private lateinit var viewPager: ViewPager2
    private lateinit var spinner: Spinner

    /**
     * Assigned at the start of onCreate; every other member reads it, so nothing may touch it
     * before then.
     */
    lateinit var viewModel: ScanActivityViewModel

    /**
     * Gathers camera and write-storage permissions that are not yet granted and requests all of
     * them in one call with request code 1. For example, camera granted and storage denied gives a
     * request for storage only and a false return. onCreate ignores the return value, and
     * onRequestPermissionsResult does not match code 1.
     */
    private fun checkAndRequestPermissions(): Boolean {
        var hasRequiredPermissions = true
        val writeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        val listPermissionsNeeded = ArrayList<String>()
        if (cameraPermission != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.CAMERA)

        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        if (listPermissionsNeeded.isNotEmpty()) {
            val strings = listPermissionsNeeded.toTypedArray()
            ActivityCompat.requestPermissions(this, strings, 1)
            hasRequiredPermissions = false
        }

        return hasRequiredPermissions
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)

        // The factory gets the launching intent, so the view model can take imagePath,
        // defaultPicker and the mode flags from its extras.
        val viewModelFactory = ScanActivityViewModelFactory(intent)
        viewModel = ViewModelProvider(this, viewModelFactory).get(ScanActivityViewModel::class.java)
        val viewPager = findViewById<ViewPager2>(R.id.pager)
        viewPager.adapter = ScanPagerAdapter(this)
        // Forwards page changes to the activity's own onPageSelected, which updates
        // currentScanPage and the spinner.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                this@ScanActivity.onPageSelected(position)
            }
        })
        // Must be set before initializeView, because the tab mediator there attaches to this
        // field.
        this.viewPager = viewPager
        viewModel.pipelineState.observe(this, Observer { pipelineState -> onPipelineChangeState(pipelineState) })
        initializeView()

        // The permission request is not awaited; the camera or gallery below is started right
        // away.
        checkAndRequestPermissions()

        val imagePath = this.viewModel.imagePath
        val defaultPicker = this.viewModel.defaultPicker
        if (savedInstanceState != null) {
            // A recreated activity keeps what was already opened or launched.
        }
        else if (imagePath != null) {
            val uri = Uri.parse(imagePath)
            this.open(uri)
        }
        else if (defaultPicker == DEFAULT_PICKER_CAMERA)
            showCamera()
        else
            showGallery()
    }

    override fun onResume() {
        super.onResume()
        viewModel.pipeline.updateContext(this)
    }

    override fun onPause() {
        super.onPause()
        viewModel.pipeline.updateContext(null)
    }

    /**
     * On an active state, scanning mode is entered once and the step name and progress are
     * refreshed on every emission. On an inactive state, scanning mode is left once and the
     * spinner is resynced to the current page. The state's scanPage is then passed to the view
     * model on every inactive emission, even if no active state came before.
     */
    private fun onPipelineChangeState(pipelineState: Pipeline.State) {
        if (pipelineState.active) {
            if (!this.isScanning) {
                this.isScanning = true
                buttonConfirm?.visibility = View.INVISIBLE
                progressLayout.visibility = View.VISIBLE
            }
            stepText.text = pipelineState.currentStepName
            progressButton.setProgress(pipelineState.completion.toFloat())
            progressLayout.invalidate()
        } else {
            if (this.isScanning) {
                this.isScanning = false
                buttonConfirm?.visibility = View.VISIBLE
                progressLayout.visibility = View.INVISIBLE
                // Resyncs currentScanPage and the spinner, which were not updated while the
                // overlay was showing.
                onPageSelected(viewPager.currentItem)
            }
            this.viewModel.onScanPageScanned(pipelineState.scanPage)
            // Resource id 0 clears the image.
            progressImage.setImageResource(0)
            progressLayout.invalidate()
        }
    }

    /**
     * Maps the pager position to the adapter's scan page; an out-of-range position, such as 0 on
     * an empty adapter, leaves currentScanPage null. The spinner is shown only when the view model
     * gives a selected index and reports the spinner as visible; otherwise it is hidden.
     */
    private fun onPageSelected(position: Int) {
        try {
            viewModel.currentScanPage = (viewPager.adapter as ScanPagerAdapter).getScanPages()[position]
        } catch (e: IndexOutOfBoundsException) {
            viewModel.currentScanPage = null
            System.out.print(e.stackTrace)
        }

        if(viewModel.getSpinnerSelectedIndex() != null){
            spinner.visibility = if(viewModel.getSpinnerVisible()){View.VISIBLE} else {View.INVISIBLE}
            spinner.setSelection(viewModel.getSpinnerSelectedIndex()!!)
        }
        else {
            spinner.visibility = View.INVISIBLE
        }
    }

    /**
     * Changes and reprocesses the current page only when a page is selected, the type differs and
     * processing is complete. Choosing the page's current type again, including through
     * setSelection in onPageSelected, therefore does nothing.
     */
    private fun didSelectSpinnerItem(type: DocumentType) {
        val scanPage = viewModel.currentScanPage
        if (scanPage != null) {
            if (type != scanPage.documentType) {
                if (scanPage.processingComplete) {
                    scanPage.documentType = type
                    processScanPage(scanPage)
                }
            }
        }
    }

    /**
     * While scanning, the back key returns false without calling super, so default key handling is
     * skipped; otherwise super runs and the event is reported as handled.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK && !isScanning) {
            super.onKeyDown(keyCode, event)
            true
        } else {
            false
        }
    }

    /**
     * Without a session id from the caller, the session and its pages are deleted on back; a
     * session passed in by the caller is kept.
     */
    override fun onBackPressed() {
        if (intent.getStringExtra(ARG_SESSION) == null) {
            viewModel.deleteSessionAndScanPages()
        }
        super.onBackPressed()
    }

    private fun initializeView() {
        progressLayout = findViewById(R.id.progress)
        progressButton = findViewById(R.id.progressButton)
        progressButton.setCenterVisible(false)
        progressImage = findViewById(R.id.image_qr)
        stepText = findViewById(R.id.scanStep)
        tabLayout = findViewById(R.id.tabLayout)
        spinner = findViewById(R.id.spinner)
        progressBar = findViewById(R.id.progressBar)

        buttonCamera = findViewById(R.id.buttonCamera)
        buttonCamera!!.setOnClickListener { showCamera() }
        // A long press opens the gallery instead of the camera; returning true consumes the long
        // click.
        buttonCamera!!.setOnLongClickListener {
            showGallery()
            true
        }

        buttonConfirm = findViewById(R.id.buttonConfirm)
        // Saves the session's query and returns the session guid with RESULT_OK. Only a thrown
        // Error switches the result to RESULT_CANCELED, and the activity finishes in every case.
        buttonConfirm!!.setOnClickListener {
            try {
                this.onConfirm()
                val intent = Intent("return_scan_result")
                intent.putExtra(ARG_SESSION, viewModel.sessionGuid)
                setResult(RESULT_OK, intent)
            } catch (e: Error) {
                setResult(RESULT_CANCELED)
            } finally {
                finish()
            }
        }

        // Every tab gets empty text, so the tabs carry no labels.
        TabLayoutMediator(tabLayout, viewPager) { tab, position -> tab.text = "" }.attach()

        // The spinner is filled from the view model's item array resource only when it is meant to
        // be visible, and it starts on the first entry.
        if(viewModel.getSpinnerVisible()){
            val spinnerAdapter = ArrayAdapter.createFromResource(this, viewModel.getSpinnerItems(), R.layout.view_spinner_item)
            spinnerAdapter.setDropDownViewResource(R.layout.spin_item)

            spinner.adapter = spinnerAdapter
            spinner.setSelection(0)
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    val documentType = viewModel.spinnerDocumentType(position)
                    didSelectSpinnerItem(documentType)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
        else {
            spinner.visibility = View.INVISIBLE
        }
    }

    private fun onConfirm() {
        // Pages that are null are saved as an empty list.
        ShallowDbQueryStore.updateQueryForScanSession(viewModel.sessionGuid, viewModel.getScanPages() ?: ArrayList(), this)
    }

    private fun showCamera() {
        val intent = Intent(this, CameraActivity::class.java)
        intent.putExtra(ARG_ESR_MODE, viewModel.esrMode)
        // For example, allowsInvoices true with deepBoxMode true gives false, so deep box mode
        // always turns this flag off.
        val esrQrEnabled = viewModel.allowsInvoices && !viewModel.deepBoxMode
        intent.putExtra("esr_qr_enabled", esrQrEnabled)
        // A failure to start the camera is only logged; no fallback follows.
        try {
            startActivityForResult(intent, REQUEST_CAMERA)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showGallery() {
        val ctx: Context = this
        // Without read permission, the permission is requested with code 31, and
        // onRequestPermissionsResult calls this method again once it is granted. A denial leaves
        // the user with no picker.
        if (ContextCompat.checkSelfPermission(ctx,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.type = "image/*"
            // The picked image comes back through the REQUEST_GALLERY branch of onActivityResult.
            startActivityForResult(intent, REQUEST_GALLERY)
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), READ_EXTERNAL_STORAGE_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
            // grantResults can be empty when the request is interrupted, so its length is checked
            // before reading it.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showGallery()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without data, whatever the request or result code, shows a retry message and
        // puts the screen back into its idle state.
        if (data != null) {
            if (requestCode == REQUEST_GALLERY) {
                val uri = data.data
                if (uri == null) {
                    val snackbar = Snackbar.make(progressImage, getString(R.string.an_error_occurred_retry), Snackbar.LENGTH_SHORT)
                    snackbar.setAction("Action", null).show()
                } else {
                    this.open(uri)
                }
            } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
                viewModel.handleCameraResult(data, this)
                val uri = Uri.parse(data.getStringExtra(CameraActivity.CAPTURE_DATA))
               CapturePhotoUtils.insertImage(contentResolver, uri, "OCR Capture", "OCR Capture")
                this.open(uri)
            } else if (requestCode == REQUEST_CAMERA && resultCode == CameraActivity.RESULT_SELECT_GALLERY) {
                //Open Gallery
                showGallery()
            }
        } else {
            val snackbar = Snackbar.make(progressImage, getString(R.string.an_error_occurred_retry), Snackbar.LENGTH_SHORT)
            snackbar.show()
            this.isScanning = false
            buttonConfirm?.visibility = View.VISIBLE
            progressLayout.visibility = View.INVISIBLE
        }
    }

    private fun processScanPage(page: ScanPage) {
        // Processes the page within the current session.
        this.viewModel.process(page, this, this.viewModel.sessionGuid)
    }

    fun launchZoomActivity(scanPage: ScanPage) {
        // Opens zoom only while the confirm button exists and can be clicked.
        if (buttonConfirm != null && buttonConfirm!!.isClickable) {
            this.startActivity(ZoomActivity.createIntent(this, scanPage.id))
        }
    }

    fun launchAdjustActivity(scanPageGuid: String) {
        // Opens the adjust screen under the same condition as zoom, passing the page guid and the
        // session.
        if (buttonConfirm != null && buttonConfirm!!.isClickable) {
            this.startActivity(AdjustActivity.createIntent(this, scanPageGuid, this.viewModel.sessionGuid))
        }
    }

    fun save() {
    }

    override fun countryDialogDismissed(countryAbbreviation: String?) {
        // A null abbreviation is passed on as an empty string.
        this.viewModel.countryDialogDismissed(countryAbbreviation ?: "")
    }

    fun open(uri: Uri) {
        // An unreadable URI shows a retry message and is not handed to the view model.
        if (!uri.hasContent(this)) {
            val snackbar = Snackbar.make(progressImage, getString(R.string.an_error_occurred_retry), Snackbar.LENGTH_SHORT)
            snackbar.show()
            return
        }

        this.viewModel.open(uri, this)
        // GONE hides the progress bar and also frees its space in the layout.
        progressBar?.visibility = View.GONE
    }


    companion object {
        /**
         * Extra keys read through the launching intent; ARG_SESSION is also the key of the session
         * guid in the confirm result.
         */
        const val ARG_SESSION = "session_id"
        const val ARG_DEFAULT_PICKER = "default_picker"
        const val ARG_IMAGE_PATH = "image_path"
        const val ARG_ESR_MODE = "esr_mode"
        const val ARG_ALLOWS_INVOICES = "allows_invoices"
        const val ARG_ALLOWS_DOCUMENTS = "allows_documents"
        const val ARG_DEEP_BOX_MODE = "deep_box_mode"

        /**
         * Tell camera and gallery results apart in onActivityResult.
         */
        private const val REQUEST_GALLERY = 1
        private const val REQUEST_CAMERA = 2

        const val DEFAULT_PICKER_CAMERA = 1
        const val DEFAULT_PICKER_GALLERY = 2

        /**
         * Matched in onRequestPermissionsResult to retry the gallery after read permission is
         * granted.
         */
        private const val READ_EXTERNAL_STORAGE_REQUEST_CODE = 31

        /**
         * Always stores the default picker, while the other extras are added only when non-null or
         * true, so a missing key means null or false to the reader. For example,
         * createIntent(context, null) carries only default_picker = 1; with no session id, going
         * back deletes the session the activity created.
         */
        fun createIntent(context: Context, sessionId: String?, defaultPicker: Int = DEFAULT_PICKER_CAMERA, imagePath: String? = null, esrMode: Boolean = false, allowsInvoices: Boolean = false, allowsDocuments: Boolean = false, deepBoxMode: Boolean = false): Intent {
            val intent = Intent(context, ScanActivity::class.java)
            intent.putExtra(ARG_DEFAULT_PICKER, defaultPicker)
            if (sessionId != null) {
                intent.putExtra(ARG_SESSION, sessionId)
            }
            if (imagePath != null){
                intent.putExtra(ARG_IMAGE_PATH, imagePath)
            }
            if(esrMode) {
                intent.putExtra(ARG_ESR_MODE, true)
            }
            if(allowsInvoices) {
                intent.putExtra(ARG_ALLOWS_INVOICES, true)
            }
            if(allowsDocuments) {
                intent.putExtra(ARG_ALLOWS_DOCUMENTS, true)
            }
            if(deepBoxMode) {
                intent.putExtra(ARG_DEEP_BOX_MODE, true)
            }
            return intent
        }
    }
}
