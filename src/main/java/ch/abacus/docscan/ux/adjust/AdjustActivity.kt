/*
 * Lets the user correct a scanned page's corner points on top of its image and then reprocess the
 * page. onCreate reads the page and session GUIDs from the intent, binds the view model and calls
 * initializeView. initializeView loads the page bitmap into the image, overlay and magnifier views
 * and installs a touch listener that drags points while the magnifier follows. The progress button
 * calls onConfirm, which writes the edited page on a background handler thread and then starts the
 * view model's pipeline on the UI thread. Pipeline state updates drive the progress button and
 * step text until an inactive state closes the activity.
 */
package ch.abacus.docscan.ux.adjust

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import ch.abacus.docscan.R
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.pipeline.Pipeline
import ch.abacus.docscan.pipeline.ScanDataClient
import ch.abacus.docscan.room.scan.ScanPageRepository
import ch.abacus.docscan.util.bitmap
import ch.abacus.docscan.ux.camera.ProgressButton
import ch.abacus.documentscanner.model.structure.CGPoint

import org.koin.core.KoinComponent
import org.koin.core.inject

class AdjustActivity : AppCompatActivity(), KoinComponent {
    private lateinit var progressButton: ProgressButton
    private lateinit var textScanStep: TextView
    private lateinit var overlayView: AdjustOverlayView
    private lateinit var zoomView: AdjustMagnifierView
    private val scanPageRepository by inject<ScanPageRepository>()
    // Background thread used for repository writes
    private val bgHandler: Handler = {
        val handlerThread = HandlerThread("AdjustActivityBackground")
        handlerThread.start()
        Handler(handlerThread.looper)
    }()
    /**
     * Both GUIDs come from intent extras in onCreate, where `!!` throws if either is missing, so
     * callers should start this activity through createIntent.
     */
    private lateinit var pageGuid: String
    internal lateinit var sessionGuid: String
    private lateinit var targetView: View

    internal lateinit var adjustActivityViewModel: AdjustActivityViewModel
        private set

    companion object {
        const val SCAN_PAGE_GUID = "SCAN_PAGE_GUID"
        const val SCAN_SESSION_GUID = "SCAN_SESSION_GUID"
        /**
         * Stores the two GUIDs under the same keys that onCreate reads back.
         */
        fun createIntent(
            context: Context,
            scanPageGuid: String,
            scanSessionGuid: String
        ): Intent {
            return Intent(context, AdjustActivity::class.java).apply {
                putExtra(SCAN_PAGE_GUID, scanPageGuid)
                putExtra(SCAN_SESSION_GUID, scanSessionGuid)
            }
        }
    }

    /**
     * Called by the pipeline observer and hops to the UI thread before touching views; an inactive
     * state finishes the activity, while an active one switches the button from tick mode to a
     * progress display and shows the current step name.
     */
    internal fun onPipelineChangeState(pipelineState: Pipeline.State) {
        runOnUiThread(Runnable {
            if (!pipelineState.active) {
                finish()
            } else {
                progressButton.tickButton = false
                progressButton.setCenterVisible(false)
                progressButton.setProgress(pipelineState.completion.toFloat())
                textScanStep.visibility = View.VISIBLE
                textScanStep.text = pipelineState.currentStepName
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adjust)

        pageGuid = intent.getStringExtra(SCAN_PAGE_GUID)!!
        sessionGuid = intent.getStringExtra(SCAN_SESSION_GUID)!!

        // ViewModelProviders returns the same view model across configuration changes, so
        // scanPageGuid is reassigned on every onCreate.
        adjustActivityViewModel =
            ViewModelProviders.of(this).get(AdjustActivityViewModel::class.java).apply {
                scanPageGuid = pageGuid
            }

        initializeView()
    }

    override fun onDestroy() {
        // Removing observers stops pipeline callbacks into a destroyed activity; quitSafely still
        // runs repository writes that were already posted before the thread ends.
        adjustActivityViewModel.pipeline.currentState.removeObservers(this)
        bgHandler.looper.quitSafely()
        super.onDestroy()
    }

    // Places the magnifier in the corner opposite to the touched quadrant
    fun gravityForTouchPoint(cgPoint : CGPoint) : Int {
        // A point lying exactly on a 0.5 midline fails every strict comparison and falls to TOP or
        // LEFT, e.g. (0.5, 0.2); (0.2, 0.3) gives BOTTOM or RIGHT.
        return when {
            cgPoint.x < 0.5 && cgPoint.y < 0.5 -> Gravity.BOTTOM or Gravity.RIGHT
            cgPoint.x < 0.5 && cgPoint.y > 0.5 -> Gravity.TOP or Gravity.RIGHT
            cgPoint.x > 0.5 && cgPoint.y < 0.5 -> Gravity.BOTTOM or Gravity.LEFT
            else -> Gravity.TOP or Gravity.LEFT
        }
    }

    /**
     * The repository update runs on bgHandler, and only after it returns is the pipeline started
     * on the UI thread, so processing begins after the edited perimeter has been written.
     */
    private fun onConfirm() {
        val dataClient = ScanDataClient(this)
        dataClient.withScanPage(pageGuid) { page ->
            page?.processingComplete = false
            page?.image?.perimeter = findViewById<AdjustOverlayView>(R.id.adjustOverlayView).perimeter
            page?.structure = ScanStructure() //Invalidate structure
            bgHandler.post {
                // `page!!` throws here if withScanPage delivered no page.
                scanPageRepository.updateScanPage(sessionGuid, page!!)
                runOnUiThread {
                    adjustActivityViewModel.pipeline.currentState.observe(this,
                        Observer<Pipeline.State> { state -> onPipelineChangeState(state) })
                    page.scanResult
                    adjustActivityViewModel.pipeline.process(page, this, sessionGuid, page.documentType)
                }
            }
        }
    }

    private fun initializeView() {
        val dataClient = ScanDataClient(this)
        overlayView = findViewById(R.id.adjustOverlayView)
        zoomView = findViewById(R.id.zooomView)
        targetView = findViewById(R.id.targetView)
        textScanStep = findViewById(R.id.scanStep)
        progressButton = findViewById<ProgressButton>(R.id.progressButton).apply {
            tickButton = true
            setOnClickListener() {
                onConfirm()
            }
        }
        // The perimeter is copied into a mutable list for the overlay to edit; `!!` throws if the
        // page has no image perimeter.
        dataClient.withScanPage(pageGuid) { page ->
            page?.let {
                val imageView = findViewById<ImageView>(R.id.imageView)
                val bitmap = page.bitmap(this, null, null)
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap)
                    overlayView.imageSize = Size(bitmap.width, bitmap.height)
                    overlayView.imageViewSize = Size(imageView.width, imageView.height)
                    overlayView.perimeter = page.image?.perimeter?.toMutableList()!!
                    zoomView.setImageBitmap(bitmap)
                }
            }
        }

        // These locals are captured by the listener and persist between touch events; -1 means no
        // point is held.
        var pointIndex: Int = -1
        var pointX: Float = 0.0f
        var pointY: Float = 0.0f
        overlayView.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    zoomView.visibility = View.INVISIBLE
                    targetView.visibility = View.INVISIBLE
                }
                MotionEvent.ACTION_DOWN -> {
                    // A result of -1 leaves the magnifier hidden, and the MOVE branch then ignores
                    // the rest of the gesture.
                    pointIndex = overlayView.pointIndexForPoint(CGPoint(event.x, event.y), this)
                    pointX = event.x
                    pointY = event.y
                    if (pointIndex != -1) {
                        zoomView.visibility = View.VISIBLE
                        targetView.visibility = View.VISIBLE
                    }
                }
                // Only indices 0 to 3 are moved, so the perimeter is treated as four points.
                MotionEvent.ACTION_MOVE -> if (pointIndex >= 0 && pointIndex <= 3) {
                    val movePoint = CGPoint(event.x, event.y)
                    overlayView.movePoint(pointIndex, movePoint)
                    // The normalized point is what gravityForTouchPoint compares against 0.5 to
                    // choose a corner.
                    zoomView.touchPoint = overlayView.normalizedPoint(movePoint)

                    val gravity = gravityForTouchPoint(zoomView.touchPoint)
                    // One LayoutParams object is given to both views, so the target and the
                    // magnifier always sit in the same corner at the magnifier's current size.
                    val flp = FrameLayout.LayoutParams(zoomView.width, zoomView.height)
                    flp.gravity = gravity
                    zoomView.layoutParams = flp
                    targetView.layoutParams = flp
                }
            }
            // Returning true consumes every event, which keeps the MOVE and UP events of the
            // gesture coming to this listener.
            true
        }
    }

}
