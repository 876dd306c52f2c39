package ch.abacus.docscan.ux.camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import ch.abacus.docscan.R
import ch.abacus.docscan.homography.HomographyExtractor
import ch.abacus.docscan.model.ScanEsrCode
import ch.abacus.docscan.model.ScanQRCode
import ch.abacus.docscan.model.structure.ScanLine
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanQRCode
import ch.abacus.docscan.model.structure.ScanWord
import ch.abacus.documentscanner.model.structure.CGPoint
import ch.abacus.documentscanner.model.structure.CGRect
import ch.abacus.documentscanner.model.structure.CGSize
import com.google.mlkit.vision.barcode.Barcode
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import java.io.File
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Camera screen for capturing document photos.
 *
 * In document mode the [ImageAnalyzer] detects the document perimeter; once the perimeter
 * stays stable long enough a photo is taken automatically. In ESR mode the camera frames are
 * scanned for QR codes and for text lines that parse as ESR codes, and the result is shown
 * in a bottom dialog. The captured photo and codes are returned to the caller.
 */
class CameraActivity : AppCompatActivity(),
    KoinComponent,
    QrCodeBottomDialog.QrCodeDialogListener,
    EsrCodeBottomDialog.EsrCodeDialogListener {

    companion object {
        private const val TAG = "CameraActivity"

        /** Standard photo file extension for captured images */
        const val PHOTO_EXTENSION = ".jpg"

        /** Aspect ratio value for 16:9 standard video format */
        private const val RATIO_16_9_VALUE = 16.0 / 9.0

        /** Aspect ratio value for 4:3 photo format */
        private const val RATIO_4_3_VALUE = 4.0 / 3.0

        /** Permission request code for camera and storage access */
        const val REQUEST_CODE_PERMISSIONS = 10

        /** Required runtime permissions for camera functionality */
        private val REQUIRED_PERMISSIONS = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        /** Key for storing ESR mode state during configuration changes */
        const val STATE_ESR_MODE = "STATE_ESR_MODE"

        /** Key for storing captured ESR code during lifecycle events */
        const val STATE_CAPTURED_ESR_CODE = "STATE_CAPTURED_ESR_CODE"

        /** Key for storing dialog display state during configuration changes */
        const val STATE_DIALOG_DISPLAYED = "STATE_DIALOG_DISPLAYED"

        /** Key for storing captured QR code during lifecycle events */
        const val STATE_CAPTURED_BAR_CODE = "STATE_CAPTURED_BAR_CODE"

        /** Intent key for passing captured photo data to calling activity */
        const val CAPTURE_DATA = "CAPTURE_DATA"

        /** Intent key for passing captured barcode/QR code data */
        const val BARCODE_DATA = "BARCODE_DATA"

        /** Intent key for passing the captured ESR code line */
        const val ESR_DATA = "ESR_DATA"

        /** Intent key for enabling/disabling ESR and QR code features */
        const val ARG_ESR_QR_ENABLED = "esr_qr_enabled"

        /** Result code for gallery selection request */
        const val RESULT_SELECT_GALLERY = 1

        /** Result code for camera operation failure */
        const val RESULT_FAIL = 2

        /**
         * Create a file for storing the captured image
         */
        private fun createFile(baseFolder: File, fileName: String, suffix: String) =
            File(baseFolder, fileName + suffix)
    }

    internal val homographyExtractor: HomographyExtractor by inject()

    /** Progress button for capture timing visual feedback */
    private lateinit var progressButton: ProgressButton

    /** Primary camera preview view for live camera feed display */
    private lateinit var previewView: PreviewView

    /** Overlay view for drawing document detection polygons */
    private lateinit var overlayView: PolygonOverlayView

    // CameraX core components
    /** Camera instance bound to the activity lifecycle */
    internal var camera: Camera? = null

    /** Preview use case for live camera feed */
    private var preview: Preview? = null

    /** Image capture use case for high-quality photo capture */
    private var imageCapture: ImageCapture? = null

    /** Real-time image analysis use case for document detection */
    private var imageAnalysis: ImageAnalysis? = null

    /** Executor service for camera operations */
    internal lateinit var cameraExecutor: ExecutorService

    /** ID of the display showing the preview */
    private var displayId: Int = -1

    /** Camera lens facing (back camera) */
    private var lensFacing: Int = CameraSelector.LENS_FACING_BACK

    /** ESR mode state controlling feature availability and UI adaptation */
    private var esrMode: Boolean = false

    /** Flag for enabling/disabling ESR and QR code features, set from the launching intent */
    private var esrQrEnabled: Boolean = true
    // Detection and processing components
    /** Real-time image analyzer for document and barcode detection */
    private var imageAnalyzer: ImageAnalyzer? = null

    /** Executor service for barcode detection operations */
    private val barCodeExecutor = Executors.newSingleThreadExecutor()

    /**
     * ML Kit barcode scanner configured for QR code detection.
     * Handles real-time QR code detection during camera preview in ESR mode.
     */
    internal val barcodeDetector = BarcodeScanning.getClient(
        BarcodeScannerOptions.Builder()
            .setExecutor(barCodeExecutor)
            .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
            .build()
    )

    /**
     * ML Kit text recognizer for OCR processing of ESR payment forms.
     * Processes the part of the camera frame inside the ESR overlay's clear area.
     */
    internal val textRecognizer = TextRecognition.getClient()

    /** Timestamp for tracking perimeter stability duration */
    var stableTimeStamp: Date = Date()

    /** Current stable perimeter coordinates for document boundary detection */
    var stablePerimeter: List<CGPoint> = emptyList()

    /** Flag indicating if currently in stable detection phase */
    var stableDetecting = false

    // State tracking for ESR and barcode processing
    /** Last captured QR/barcode content to prevent duplicate processing */
    internal var capturedBarCode: String? = null

    /** Last captured ESR payment code for data extraction */
    internal var capturedEsrCode: String? = null

    /** Flag indicating if a dialog is currently displayed to prevent multiple dialogs */
    internal var dialogDisplayed = false

    /** Flag indicating if photo capture is in progress */
    var takingPhoto = false

    /**
     * Activates or deactivates ESR scanning mode.
     *
     * The ESR UI is only shown when ESR/QR features are enabled; stable perimeter
     * detection is reset.
     *
     * @param enabled Boolean flag indicating whether to enable ESR mode
     * @see updateUi for detailed UI adaptation logic
     */
    private fun setEsrMode(enabled: Boolean) {
        // Changing mode ends any stable run, so auto-capture progress restarts from zero.
        esrMode = enabled
        stableDetecting = false
        updateUi(esrMode && esrQrEnabled)
    }

    /**
     * Binds the views, reads the ESR/QR options from the intent, starts the camera once
     * permissions are granted, sets up the button listeners and restores the saved state,
     * including a dialog that was displayed before.
     *
     * @param savedInstanceState Bundle containing previously saved UI state, or null for fresh creation
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_camera)

        previewView = findViewById(R.id.view_finder)
        overlayView = findViewById(R.id.view_overlay)
        progressButton = findViewById(R.id.capture_button)

        esrQrEnabled = intent.getBooleanExtra(ARG_ESR_QR_ENABLED, false)
        // The "esr_mode" extra is honoured only when ESR/QR features are enabled. If
        // ARG_ESR_QR_ENABLED is absent, this reads false.
        setEsrMode(intent.getBooleanExtra("esr_mode", false) && esrQrEnabled)
        cameraExecutor = Executors.newSingleThreadExecutor()
        // The capture button stays inert until the camera is bound in the posted block below.
        findViewById<ImageButton>(R.id.capture_button).isClickable = false

        // Check permissions
        if (allPermissionsGranted()) {
            // Posting waits until the preview view is attached, so display can be read. Without a
            // display the activity ends with RESULT_FAIL.
            previewView.post {
                if (previewView.display != null) {
                    displayId = previewView.display.displayId
                    bindCameraUseCases()
                    // Only after binding can the button start a capture.
                    findViewById<ImageButton>(R.id.capture_button).isClickable = true
                } else {
                    setResult(RESULT_FAIL, null)
                    finish()
                }
            }
        } else {
            ActivityCompat.requestPermissions(
                this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS
            )
        }
        findViewById<AppCompatImageButton>(R.id.qr_button).setOnClickListener {
            setEsrMode(true)
        }
        findViewById<ImageButton>(R.id.gallery_button).setOnClickListener {
            setResult(RESULT_SELECT_GALLERY, Intent())
            finish()
        }
        findViewById<ImageButton>(R.id.capture_button).setOnClickListener {
            // The button is disabled at once to prevent a second capture from repeated taps.
            it.isClickable = false
            takingPhoto = true
            imageAnalysis?.clearAnalyzer()
            takePhoto()
        }
        // Restored state runs after the listeners are set. setEsrMode re-applies the UI for the
        // saved mode.
        if (savedInstanceState != null) {
            capturedEsrCode = savedInstanceState.getString(STATE_CAPTURED_ESR_CODE)
            capturedBarCode = savedInstanceState.getString(STATE_CAPTURED_BAR_CODE)
            setEsrMode(savedInstanceState.getInt(STATE_ESR_MODE)>0)
            dialogDisplayed = savedInstanceState.getInt(STATE_DIALOG_DISPLAYED) > 0
            // If both codes were saved, the ESR dialog takes precedence.
            if (dialogDisplayed && null != capturedEsrCode) {
                if (supportFragmentManager.findFragmentByTag("EsrActionBottomDialog") == null) {
                    EsrCodeBottomDialog.newInstance(capturedEsrCode!!)
                        .show(supportFragmentManager, "EsrActionBottomDialog")
                }
            } else if (dialogDisplayed && null != capturedBarCode) {
                if (supportFragmentManager.findFragmentByTag("ActionBottomDialog") == null) {
                    QrCodeBottomDialog.newInstance(capturedBarCode!!)
                        .show(supportFragmentManager, "ActionBottomDialog")
                }
            }
        }
    }

    private fun updateUi(barcode: Boolean) {
        val visibility = if (barcode) View.INVISIBLE else View.VISIBLE
        // The QR button appears only in document mode, only when features are enabled, and only
        // while no code has been captured yet. At most one code is taken per session.
        val visibilityQRCode = if (!barcode && null == capturedEsrCode && null == capturedBarCode && esrQrEnabled) View.VISIBLE else View.INVISIBLE
        val visibilityESR = if (barcode) View.VISIBLE else View.INVISIBLE

        overlayView.visibility = visibility
        progressButton.visibility = visibility
        findViewById<AppCompatImageButton>(R.id.qr_button).visibility = visibilityQRCode
        findViewById<AppCompatImageButton>(R.id.gallery_button).visibility = visibility
        findViewById<EsrOverlayView>(R.id.esr_dark_bg).visibility = visibilityESR
        findViewById<ImageView>(R.id.esr_example).visibility = visibilityESR
        findViewById<ImageView>(R.id.qr_example).visibility = visibilityESR
        // Perimeter detection and image detection are always opposite, so only one pipeline is
        // active.
        imageAnalyzer?.isPerimeterDetectionEnabled = !barcode
        imageAnalyzer?.imageDetectionEnabled = barcode

        if (barcode) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }

        // ESR mode follows the sensor. Document mode is locked to portrait, which matches the
        // fixed rotation used in onConfigurationChanged.
        requestedOrientation =
            if (barcode) ActivityInfo.SCREEN_ORIENTATION_SENSOR else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onDestroy() {
        super.onDestroy()
        // The detectors and the executors are released together with the activity.
        imageAnalyzer?.close()
        textRecognizer.close()
        barcodeDetector.close()
        barCodeExecutor.shutdownNow()
        cameraExecutor.shutdownNow()
    }

    /**
     * Handle back button press to exit ESR mode
     */
    override fun onBackPressed() {
        if (esrMode) {
            setEsrMode(false)
            stableDetecting = false
        } else {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // In document mode the analysis rotation stays 0 because the screen is locked to portrait.
        // In ESR mode it follows the display rotation.
        val rotation = if (this.esrMode) {
            when (windowManager.defaultDisplay.rotation) {
                Surface.ROTATION_0 -> Surface.ROTATION_0
                Surface.ROTATION_90 -> Surface.ROTATION_90
                Surface.ROTATION_180 -> Surface.ROTATION_180
                Surface.ROTATION_270 -> Surface.ROTATION_270
                else -> windowManager.defaultDisplay.rotation
            }
        } else 0

        // Update the camera's target rotation with the computed rotation
        imageAnalysis?.targetRotation = rotation
    }

    /**
     * Handle permission request result from the user
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // Permissions are re-checked rather than taken from grantResults.
            if (allPermissionsGranted()) {
                previewView.post {
                    displayId = previewView.display.displayId
                    bindCameraUseCases()
                }
            } else {
                Toast.makeText(
                    this,
                    "Permissions not granted by the user.",
                    Toast.LENGTH_SHORT
                ).show()
                finish()
            }
        }
    }

    /**
     * Initialize and bind all camera use cases when permissions are granted
     */
    private fun bindCameraUseCases() {
        // Get screen aspect ratio
        val metrics = DisplayMetrics().also { previewView.display.getRealMetrics(it) }
        val screenAspectRatio = aspectRatio(metrics.widthPixels, metrics.heightPixels)

        // Setup the camera selector
        val cameraSelector = CameraSelector.Builder()
            .requireLensFacing(lensFacing)
            .build()

        // Setup the camera
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            // Get camera provider
            val cameraProvider = cameraProviderFuture.get()

            // Preview:
            preview = Preview.Builder()
                .setTargetAspectRatio(screenAspectRatio)
                .build()

            // Get the rotation of the preview view
            val rotation = previewView.display.rotation

            // Capture uses the same aspect ratio and rotation as analysis, so the photo frames the
            // document as the perimeter was detected.
            imageCapture =
                ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setTargetAspectRatio(screenAspectRatio)
                .setTargetRotation(rotation)
                .build()

            //perimeter detection
            val imageAnalyzer = ImageAnalyzer(
                homographyExtractor,
                this
            )
            // Each perimeter result is forwarded to updatePerimeter for the stability check.
            imageAnalyzer.addPerimeterListener { size, perimeterRotation, perimeter ->
                imageAnalyzer.activity.updatePerimeter(size, perimeterRotation, perimeter)
            }

            imageAnalyzer.addBitmapListener { bitmap ->
                val myMediaImage = InputImage.fromBitmap(bitmap, 0)
                // QR scanning runs only while image detection is enabled (ESR mode) and no dialog
                // is shown. It stops once a code has been captured.
                if (this@CameraActivity.imageAnalyzer?.imageDetectionEnabled == true && !dialogDisplayed) {
                    if (capturedBarCode.isNullOrEmpty()) {
                        barcodeDetector.process(myMediaImage)
                            .addOnSuccessListener(object : com.google.android.gms.tasks.OnSuccessListener<List<Barcode>> {
                                override fun onSuccess(barcodes: List<Barcode>) {
                                    // Task completed successfully
                                    val barCode = barcodes.firstOrNull()
                                    // The value must also parse via ScanQRCode. capturedBarCode is
                                    // checked again because results arrive asynchronously, and an
                                    // earlier frame may already have claimed a code.
                                    if (null != barCode && null != barCode.rawValue && null == capturedBarCode && null != ScanQRCode.ScanQRCode(
                                            barCode.rawValue!!
                                        )
                                    ) {
                                        val barCodeText = barCode.rawValue!!
                                        // Both flags are set before the dialog is posted, so
                                        // frames arriving in the meantime skip scanning.
                                        dialogDisplayed = true
                                        capturedBarCode = barCodeText
                                        runOnUiThread {
                                            QrCodeBottomDialog.newInstance(barCodeText)
                                                .show(supportFragmentManager, "ActionBottomDialog")
                                        }
                                    }
                                }
                            }).addOnFailureListener { it.printStackTrace() }

                        // barCodeExecutor is shut down only in onDestroy, so until then this call
                        // returns after the full one-second timeout. This holds the listener's thread for
                        // up to one second after each QR scan is started.
                        try {
                            barCodeExecutor.awaitTermination(1L, TimeUnit.SECONDS)
                        } catch (_: InterruptedException) {
                        }
                    }
                }
            }

            imageAnalyzer.addBitmapListener { bitmap ->
                println("hello")
                val w=imageAnalyzer.activity.findViewById<EsrOverlayView>(R.id.esr_dark_bg).width
                val h=imageAnalyzer.activity.findViewById<EsrOverlayView>(R.id.esr_dark_bg).height
                // The overlay's clear area is mapped from view size into bitmap coordinates. A
                // null result skips this frame.
                val croppedRect =cropRect(bitmap, android.util.Size(w, h),imageAnalyzer.activity.findViewById<EsrOverlayView>(R.id.esr_dark_bg).clearRect)
                if(croppedRect!=null) {
                    if (capturedEsrCode.isNullOrEmpty()) {
                        // Only the clear-area crop is passed to OCR.
                        val texLineImage=InputImage.fromBitmap(Bitmap.createBitmap(bitmap, croppedRect.left, croppedRect.top, croppedRect.width(), croppedRect.height()), 0)
                        textRecognizer.process(texLineImage)
                            .addOnSuccessListener(object : com.google.android.gms.tasks.OnSuccessListener<Text> {
                                override fun onSuccess(text: Text) {
                                    checkTexts(text)
                                    Log.d("Text", text.text)
                                }
                            }).addOnFailureListener { it.printStackTrace() }
                    }
                }
            }

            this.imageAnalyzer = imageAnalyzer

            // Create image analysis use case
            imageAnalysis = ImageAnalysis.Builder()
                .setTargetAspectRatio(screenAspectRatio)
                .setTargetRotation(rotation)
                .build()
                .also {
                    // cameraExecutor is single-threaded, so analysis frames are processed one at a
                    // time, in order.
                    it.setAnalyzer(cameraExecutor, this.imageAnalyzer!!)
                }

            // Unbind any bound use cases before rebinding
            cameraProvider.unbindAll()

            try {
                camera = cameraProvider.bindToLifecycle(
                    this, cameraSelector, preview, imageCapture, imageAnalysis
                )
                // The implementation mode is set before the surface provider is attached.
                previewView.implementationMode =
                    PreviewView.ImplementationMode.COMPATIBLE
                preview?.setSurfaceProvider(previewView.surfaceProvider)
            } catch (e: Exception) {
                Log.e(TAG, "Use case binding failed", e)
            }
            // The analyzer is created after onCreate's setEsrMode call, which found imageAnalyzer
            // null. The mode flags are therefore applied here.
            this.imageAnalyzer?.isPerimeterDetectionEnabled = !esrMode
            this.imageAnalyzer?.imageDetectionEnabled = esrMode
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Update the detected perimeter and manage the progress state
     */
    internal fun updatePerimeter(
        size: Size,
        rotation: Int,
        stablePerimeter: List<CGPoint>
    ) {

        // Only a four-corner perimeter counts, and none while a code dialog is open. Anything else
        // hides the outline and drops the current stable run.
        if (!dialogDisplayed && stablePerimeter.size == 4) {
            runOnUiThread {
                overlayView.visibility = View.VISIBLE
            }
        } else {
            runOnUiThread {
                overlayView.visibility = View.INVISIBLE
                stableDetecting = false
            }
            return
        }

        // Corner tolerance is 12% of the larger frame side. For a 1280x720 analysis frame that is
        // 153.6 px, so each corner may drift up to that far between frames and still count as the
        // same document.
        val threshold = max(size.height, size.width)*0.12f
        // Distance between two corner points
        fun distance(p1: CGPoint, p2: CGPoint) = hypot(p1.x - p2.x, p1.y - p2.y)
        // Two perimeters match when every corner moved less than the threshold
        fun perimeterCheck(p1: List<CGPoint>, p2: List<CGPoint>) =
            p1.size == p2.size && p1.indices.all { distance(p1[it], p2[it]) < threshold }

        var resetPath = false
        // If any corner has moved past the threshold since the reference perimeter was taken, the
        // current stable run ends.
        if(stableDetecting && !perimeterCheck(stablePerimeter, this.stablePerimeter)){
            stableDetecting = false
        }
        // A new run starts with this frame's perimeter as the reference and the timer reset to
        // now. resetPath tells the UI block to clear the old outline and progress.
        if(!stableDetecting){
            resetPath = true
            stableDetecting = true
            stableTimeStamp = Date()
            this.stablePerimeter = stablePerimeter
        }
        // Seconds since the current stable run began. For example, 750 ms gives 0.75.
        val diff = (Date().time - stableTimeStamp.time) / 1000f
        if(!takingPhoto){

            // Once 1.5 s is reached, the next frame starts a fresh run. This keeps diff from
            // growing while the capture below is under way.
            if(diff>=1.5){
                stableDetecting = false
            }

            runOnUiThread(object : Runnable {
                override fun run() {
                    // The outline is drawn only after the perimeter has held for 0.2 s, so brief
                    // detections do not flicker on screen.
                    if(diff>=0.2){
                        runOnUiThread {
                            overlayView.apply { this.rotation = rotation; scale = CGSize(size.width, size.height); points = stablePerimeter }
                        }
                        if(diff>=1.5){
                            progressButton.setProgress(100f)
                            // The takingPhoto check guards against queued runnables from earlier
                            // frames. Clearing the analyzer stops further frames from restarting
                            // detection while the capture runs.
                            if(!takingPhoto) {
                                imageAnalysis?.clearAnalyzer()
                                takePhoto()
                                takingPhoto = true
                            }
                        }else{
                            // Progress is linear up to 1.5 s. For example, diff 0.75 gives 50%.
                            progressButton.setProgress((diff / 1.5f) * 100f)
                        }
                    }else if(resetPath) {
                        overlayView.points = emptyList()
                        progressButton.setProgress(0f)
                    }
                }
            })
        }

    }

    /**
     * Builds a scan page from the recognized text and reports lines that parse as ESR codes
     */
    internal fun checkTexts(text: Text) {
        Log.d("FRAME", "checkTexts")

        // No new page is built while a dialog is open, which avoids stacking dialogs.
        if (dialogDisplayed) return

        // Build the scanPage structure
        val scanPage = ScanPage().apply {
            text.textBlocks.forEach { block ->
                block.lines.forEach { line ->
                    val scanLine = ScanLine().also { structure.lines.add(it) }

                    line.elements.forEach { element ->
                        val rect = element.boundingBox!!
                        val scanRect = CGRect(
                            origin = CGPoint(rect.left.toDouble(), rect.top.toDouble()),
                            size = CGSize(
                                width = rect.right - rect.left,
                                height = rect.bottom - rect.top
                            )
                        )
                        val scanWord = ScanWord(text = element.text, frame = scanRect)
                        structure.words.add(scanWord)
                        scanLine.words.add(scanWord)
                    }
                }
            }
        }

        // Process lines and join words for detecting ESR codes
        val textLines = scanPage.structure.lines.map { line ->
            line.words.joinToString(" ") { it.text }
        }

        // Each line's words are joined with single spaces before ESR parsing.
        textLines.firstOrNull { ScanEsrCode(it) != null }?.let { str ->
            if (ScanEsrCode(str) != null) {
                capturedEsrCode = str
                runOnUiThread {
                    // dialogDisplayed is set on the UI thread, while checkTexts returns early
                    // whenever it is already true.
                    dialogDisplayed = true
                    EsrCodeBottomDialog.newInstance(str)
                        .show(supportFragmentManager, "EsrActionBottomDialog")
                }

            }
        }
    }

    /**
     * Dismissing without a code returns to ESR mode to keep scanning. A kept code returns to
     * document mode and is delivered with the photo.
     */
    override fun qrCodeDialogDismissed(capturedBarCode: String?) {
        dialogDisplayed = false
        this.capturedBarCode = capturedBarCode
        stableDetecting = false
        setEsrMode(capturedBarCode == null)
    }

    /**
     * Dismissing without a code returns to ESR mode to keep scanning. A kept code returns to
     * document mode and is delivered with the photo.
     */
    override fun esrCodeDialogDismissed(capturedEsrCode: String?) {
        dialogDisplayed = false
        this.capturedEsrCode = capturedEsrCode
        stableDetecting = false
        setEsrMode(capturedEsrCode == null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Booleans are stored as 1 or 0 and read back in onCreate as "> 0".
        outState.putInt(STATE_ESR_MODE, if (esrMode) 1 else 0)
        outState.putInt(STATE_DIALOG_DISPLAYED, if (dialogDisplayed) 1 else 0)
        outState.putString(STATE_CAPTURED_BAR_CODE, capturedBarCode)
        outState.putString(STATE_CAPTURED_ESR_CODE, capturedEsrCode)
        super.onSaveInstanceState(outState)
    }

    override fun onPause() {
        super.onPause()
        // Check if the activity is actually finishing.
        if (isFinishing) {
            // If the activity is finishing, use fade in/fade out animations for the transition.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
    }

    /**
     * Get the output directory for storing captured photos
     */
    private fun getOutputDirectory(): File {
        // Photos go to a subfolder of the first external media directory. If that directory is
        // missing or could not be created, internal filesDir is used instead.
        val mediaDir = externalMediaDirs.firstOrNull()?.let {
            File(it, "AbaCliK3").apply { mkdirs() }
        }
        return if (mediaDir != null && mediaDir.exists()) {
            Log.i(TAG, mediaDir.path)
            mediaDir
        } else filesDir
    }

    /**
     * Capture a photo using the camera
     */
    internal fun takePhoto() {
        // Get a stable reference of the modifiable image capture use case
        val imageCapture = imageCapture ?: return

        // Create output file to hold the image
        val photoFile = createFile(
            getOutputDirectory(),
            UUID.randomUUID().toString(),
            PHOTO_EXTENSION
        )

        // Create output options object which contains file + metadata
        val outputOptions = ImageCapture.OutputFileOptions
            .Builder(photoFile)
            .build()

        val cameraExecutor = cameraExecutor ?: run {
            setResult(Activity.RESULT_CANCELED, intent)
            finish()
            return
        }

        // Setup image capture listener which is triggered after photo has been taken
        imageCapture.takePicture(
            outputOptions,
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {

                    // savedUri may be null when saving to a File, so the file's own URI is used
                    // instead.
                    val savedUri = output.savedUri ?: Uri.fromFile(photoFile)
                    Log.d(TAG, "Photo capture succeeded: $savedUri")
                    // Prepare the result and finish the activity
                    val intent = Intent().apply {
                        putExtra(CAPTURE_DATA, savedUri.toString())
                        // Code extras are added only when non-blank, so callers should treat a
                        // missing extra as meaning no code.
                        if(!capturedBarCode.isNullOrBlank()){
                            putExtra(BARCODE_DATA, capturedBarCode)
                        }
                        if(!capturedEsrCode.isNullOrBlank()){
                            putExtra(ESR_DATA, capturedEsrCode)
                        }
                    }
                    setResult(RESULT_OK, intent)

                    finish()
                }

                override fun onError(exc: ImageCaptureException) {
                    Log.e(TAG, "Photo capture failed: ${exc.message}", exc)
                    // A failed capture ends the activity as cancelled, so no retry happens here.
                    setResult(Activity.RESULT_CANCELED, intent)
                    finish()
                }
            }
        )
    }

    /**
     * Calculate optimal aspect ratio based on screen dimensions
     */
    private fun aspectRatio(width: Int, height: Int): Int {
        // The ratio is the long side over the short side. For example, 2400x1080 gives 2.22, which
        // is nearer 16:9 (1.78) than 4:3 (1.33). Ratios up to about 1.556 choose 4:3, and an exact
        // tie goes to 4:3.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        return if (abs(previewRatio - RATIO_4_3_VALUE) <= abs(previewRatio - RATIO_16_9_VALUE)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }

    /**
     * Check if all required permissions are granted
     */
    private fun allPermissionsGranted() = REQUIRED_PERMISSIONS.all {
        // All three permissions must be granted. Any one missing triggers the request.
        ContextCompat.checkSelfPermission(
            baseContext, it
        ) == PackageManager.PERMISSION_GRANTED
    }
}
