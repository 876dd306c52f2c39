/*
 * ScanDataClient gives main-thread callers access to stored scan sessions and pages, renders page
 * images, reruns the processing pipeline on a page and starts remote receipt, invoice and zip
 * requests. Repository lookups run on one background looper shared by all instances, and their
 * results are posted back to the context's main looper. The LiveData getters and withAllSessions
 * instead query the repository directly on the caller's thread. Remote requests each create a
 * ShallowDbClient inside a BackgroundTask and deliver their result through runOnUiThread.
 */
package ch.abacus.docscan.pipeline

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData

import ch.abacus.docscan.homography.HomographyExtractor
import ch.abacus.docscan.model.ScanEsrCode
import ch.abacus.docscan.model.esrImage
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.room.scan.ScanPageRepository
import ch.abacus.docscan.session.ScanSession
import ch.abacus.docscan.shallowdb.ShallowDbClient
import ch.abacus.docscan.shallowdb.SDResolvedDocument
import ch.abacus.docscan.util.ThumbnailStore
import ch.abacus.docscan.util.bitmap

import com.bumptech.glide.Glide
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder

import org.jetbrains.anko.runOnUiThread

import org.koin.core.KoinComponent
import org.koin.core.inject

class ScanDataClient(val context: Context): KoinComponent {
    internal val scanPageRepository: ScanPageRepository by inject()
    private val homographyExtractor: HomographyExtractor by inject()
    private val pipeline = Pipeline()
    companion object {
        // Repository work of every client runs on one shared background looper, never quit
        private val bgHandler: Handler = {
            val handlerThread = HandlerThread("ScanDataClient")
            handlerThread.start()
            Handler(handlerThread.looper)
        }()
    }
    /**
     * Callbacks posted here run on the main looper of the context given at construction.
     */
    private var fgHandler: Handler =  Handler(context.mainLooper)

    /**
     * Unlike the other with* methods, the query and the callback both run synchronously on the
     * caller's thread.
     */
    fun withAllSessions(callback: (List<ScanSession>) -> Unit) {
        callback(scanPageRepository.getSessions())
    }

    fun withSession(sessionId: String, callback: (ScanSession?, List<ScanPage>?) -> Unit) {
        // Both queries run one after the other on the shared looper, so one callback receives the
        // session and its pages together; either may be null.
        bgHandler.post {
            val session = scanPageRepository.getSession(sessionId)
            val scanPages = scanPageRepository.getScanPages(sessionId)
            fgHandler.post { callback(session, scanPages) }
        }
    }

    fun withScanPage(scanPageGuid: String, callback: (ScanPage?) -> Unit) {
        bgHandler.post {
            val scanPage = scanPageRepository.getScanPage(scanPageGuid)
            fgHandler.post { callback(scanPage) }
        }
    }

    /**
     * The callback receives the page's id as a string, or null when no page matches the guid.
     */
    fun withScanPageId(scanPageGuid: String, callback: (String?) -> Unit) {
        bgHandler.post {
            val scanPage = scanPageRepository.getScanPage(scanPageGuid)
            fgHandler.post { callback(scanPage?.id?.toString()) }
        }
    }

    val sessionsLiveData: LiveData<List<ScanSession>>
        get() {
            return scanPageRepository.getSessionsLiveData()
        }

    fun getScanPageLiveData(scanPageGuid: String): LiveData<ScanPage> {
        // The !! throws NullPointerException when the repository returns null.
        return scanPageRepository.getScanPageLiveData(scanPageGuid)!!
    }

    fun getPagesForSessionLiveData(sessionGuid: String): LiveData<List<ScanPage>> {
        return scanPageRepository.getScanPagesForSessionLiveData(sessionGuid)!!
    }

    /**
     * The page's content decides the rendering: a QR code wins over an ESR code, and only pages
     * with neither show their scanned image.
     */
    fun renderScanPageImage(scanPage: ScanPage, imageView: ImageView, thumbnail: Boolean = false) {
        if (scanPage.qrCode != null) {
            val barcodeEncoder = BarcodeEncoder()
            // The QR payload is drawn as a 512 by 512 pixel bitmap before Glide scales it to fit
            // the view.
            val bitmap = barcodeEncoder.encodeBitmap(scanPage.qrCode, BarcodeFormat.QR_CODE, 512, 512);
            Glide.with(imageView)
                    .load(bitmap)
                    .fitCenter()
                    .into(imageView)
        } else if (scanPage.esrCode != null)
        {
            // If building the ESR image throws, the stack trace is printed and the view keeps its
            // previous content.
            try {
                Glide.with(imageView)
                        .load(ScanEsrCode(scanPage.esrCode!!)?.esrImage(context))
                        .fitCenter()
                        .into(imageView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // Thumbnails come from ThumbnailStore; full images are recomputed from the scan and
            // its perimeter.
            if (thumbnail) {
                val bitmap = ThumbnailStore.thumbnail(scanPage, context)
                Glide.with(imageView)
                        .load(bitmap)
                        .fitCenter()
                        .into(imageView)
            } else {
                // The homography extractor is shared, so its use is serialized
                synchronized(homographyExtractor) {
                    // The bitmap is built on the calling thread while the lock is held. A null
                    // result loads nothing, so the view keeps its old image.
                    val bitmap = scanPage.bitmap(context, homographyExtractor, scanPage.image?.perimeter)
                    if (bitmap != null) {
                        Glide.with(imageView)
                            .load(bitmap)
                            .fitCenter()
                            .into(imageView)
                    }
                }
            }
        }
    }

    fun rescanPage(sessionGuid: String, scanPage: ScanPage, activity: AppCompatActivity, callback: (Float, String, Boolean) -> Unit) {
        // The pipeline is started and given the page before the observer is attached.
        pipeline.startup()
        pipeline.process(scanPage, activity, sessionGuid, scanPage.documentType)
        // The observer is bound to the activity's lifecycle. Each state update reaches the
        // callback as completion, step name and active flag.
        pipeline.currentState.observe(activity, { state ->
            val active = state.active
            val currentStep: String = state.currentStepName
            val completion = state.completion;
            callback(completion.toFloat(), currentStep, active)
            // The first inactive state removes the observers, so the callback gets no further
            // updates, and it stops the pipeline's executor.
            if (!active) {
                pipeline.currentState.removeObservers(activity)
                // This client's own pipeline ends here: interrupting its run loop ends its thread.
                pipeline.executorService.shutdownNow()
            }
        })
    }

    @Throws(Exception::class)
    fun analyzeReceipt(scanPage: ScanPage, context: Context, endPoint: String, apiKey: String, callback: (SDResolvedDocument?) -> Unit) {
        // This overload always throws, whatever its arguments.
        throw Exception("Function deprecated, use analyzeReceipt(scanSessionGuid:...")
    }

    fun analyzeReceipt(scanSessionGuid: String, context: Context, endPoint: String, apiKey: String, callback: (SDResolvedDocument?) -> Unit) {
        // Each call creates its own ShallowDbClient inside a BackgroundTask. The resolved
        // document, possibly null, reaches the callback through runOnUiThread.
        BackgroundTask {
            val client = ShallowDbClient()
            client.analyzeReceipt(scanSessionGuid, context, endPoint, apiKey) { document ->
                context.runOnUiThread { callback(document) }
            }
        }.execute()
    }

    @Throws(Exception::class)
    fun analyzeInvoice(scanPages: List<ScanPage>, context: Context, endPoint: String, apiKey: String, callback: (SDResolvedDocument?) -> Unit) {
        // This overload always throws, whatever its arguments.
        throw Exception("Function deprecated, use analyzeReceipt(scanSessionGuid:...")
    }

    fun analyzeInvoice(scanSessionGuid: String, context: Context, endPoint: String, apiKey: String, callback: (SDResolvedDocument?) -> Unit) {
        // This works like analyzeReceipt but calls ShallowDbClient.analyzeInvoice.
        BackgroundTask {
            val client = ShallowDbClient()
            client.analyzeInvoice(scanSessionGuid, context, endPoint, apiKey) { document ->
                context.runOnUiThread { callback(document) }
            }
        }.execute()
    }

    fun uploadZip(path: String, endPoint: String, apiKey: String, callback: (String) -> Unit) {
        BackgroundTask {
            val client = ShallowDbClient()
            // A null code reaches the callback as the text "No Code".
            client.uploadZip(path, endPoint, apiKey) { code ->
                context.runOnUiThread {  callback(code ?: "No Code") }
            }
        }.execute()
    }
}
