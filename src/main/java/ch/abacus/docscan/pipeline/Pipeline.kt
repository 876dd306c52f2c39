/*
 * Runs the scan-processing steps for a page one at a time and reports progress to observers
 * through LiveData. process picks a step sequence from the page's document type and the allowed
 * types, and enqueues each step through add, which also records it in allSteps. run, submitted by
 * startup to a single-thread executor, takes steps in queue order, publishes a State on the UI
 * thread, waits while a pause is requested, then starts the step on its own thread and waits for
 * the step's lock count to reach zero. When allSteps empties, a final inactive State at 100
 * percent is published.
 */
package ch.abacus.docscan.pipeline

import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import android.util.Log
import androidx.lifecycle.MutableLiveData
import ch.abacus.docscan.model.structure.DocumentType
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.pipeline.invoice.StepExtractSparseLines
import ch.abacus.docscan.pipeline.invoice.StepExtractSparseStructure
import ch.abacus.docscan.pipeline.invoice.StepSparseExtractContacts
import ch.abacus.docscan.pipeline.invoice.StepTagInvoiceDates
import ch.abacus.docscan.pipeline.invoice.StepTagLines
import ch.abacus.docscan.pipeline.invoice.StepTagSparseTotals
import java.util.Collections
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.runOnUiThread

class Pipeline : Runnable {

    /**
     * Snapshot sent to observers: whether work is in progress, the display name of the current
     * step, a completion percentage from 0 to 100, and the page the step works on.
     */
    data class State(var active: Boolean, var currentStepName: String, var completion: Int, var scanPage: ScanPage)

    /**
     * Volatile because updateContext writes it from the caller's thread while the run loop polls
     * it on the executor thread.
     */
    @Volatile
    var pauseRequested: Boolean = false
    /**
     * Set only by the run loop, true while it sleeps on a pause request.
     */
    var paused: Boolean = false
    var currentStep: BasePipelineStep? = null
    /**
     * Denominator of the progress formula in updateState; process and the add*Steps methods reset
     * it to the queue size once a sequence is enqueued.
     */
    private var stepsToComplete: Int = 100
    /**
     * Holds at most 50 steps; put in add blocks while it is full until run takes a step.
     */
    private val blockingQueue = ArrayBlockingQueue<BasePipelineStep>(50)

    /**
     * A single thread, so a second startup call queues another run loop that only starts after the
     * first one exits.
     */
    var executorService: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Steps enqueued but not yet finished or failed; run removes each step when it is done, and an
     * empty set marks the end of the page. Being a set, the same instance added twice is counted
     * once.
     */
    val allSteps: MutableSet<BasePipelineStep> = Collections.newSetFromMap(ConcurrentHashMap())

    /**
     * Only assigned inside runOnUiThread, since LiveData.value must be set on the main thread.
     */
    val currentState by lazy {
        MutableLiveData<State>()
    }

    fun startup() {
        executorService.submit(this)
    }

    /**
     * Does not interrupt the running loop, which keeps blocking in take; only an
     * InterruptedException ends it.
     */
    fun shutdown() {
        executorService.shutdown()
    }

    // a null context pauses the pipeline until a new context is supplied
    fun updateContext(context: Context?) {
        // Takes effect at the next step boundary: run checks the flag after taking a step and
        // before starting it, so a step already running is not stopped.
        pauseRequested = context == null

        for (step in allSteps) {
            step.updateContext(context)
        }
    }

    fun hasSteps(): Boolean {
        return allSteps.size > 0
    }

    /**
     * If put is interrupted, the step stays in allSteps without being queued.
     */
    fun add(basePipelineStep: BasePipelineStep) {
        try {
            allSteps.add(basePipelineStep)
            blockingQueue.put(basePipelineStep)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }


    override fun run() {
        while (true) {
            try {
                currentStep = blockingQueue.take() // blocks
                Log.d("Pipeline", currentStep.toString())

                // automatically signal that we took a new step by updating the state
                val activity = currentStep!!.context as Activity
                val scanPage = currentStep!!.scanPage
                updateState(currentStep!!, activity, scanPage)

                // Polls every 100 ms until updateContext supplies a non-null context.
                if (pauseRequested) {
                    while (pauseRequested) {
                        paused = true
                        Thread.sleep(100)
                    }
                }

                paused = false

                // The step runs on a new thread named after its class, not on the loop's thread.
                Thread(currentStep!!).let {
                    it.name = currentStep!!.javaClass.simpleName
                    it.start()
                }

                // Loops until the step counts its lock down to zero; a step that never does keeps
                // the loop here and blocks every later step.
                while (true) {
                    if (currentStep!!.lock.count == 0L) break
                    currentStep!!.lock.await(30000, TimeUnit.SECONDS)
                    if (currentStep!!.paused) {
                    }
                }

                // get scan page again so we get updated result that came from step
                val updatedScanPage = currentStep!!.scanPage
                allSteps.remove(currentStep!!)
                // The final inactive State is published only after the last tracked step finishes.
                if (allSteps.size == 0) {
                    updateState(null, currentStep!!.context as Activity, updatedScanPage)
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
                break
            } catch (e: Exception) {
                Log.e("Pipeline", "step failed", e)
                val failedStep = currentStep
                if (failedStep != null && allSteps.remove(failedStep) && allSteps.isEmpty()) {
                    (failedStep.context as? Activity)?.let { updateState(null, it, failedStep.scanPage) }
                }
            }
        }
    }

    /**
     * A null step publishes the finished State. Otherwise completion is 0 for the perspective
     * step, and for later steps it comes from the remaining queue: with stepsToComplete 11 and 5
     * steps still queued, 100 - 500/11 = 100 - 45 = 55 by integer division.
     */
    private fun updateState(step: BasePipelineStep?, activity: Activity, scanPage: ScanPage) {

        if (step == null) {
            activity.runOnUiThread({
                currentState.value = State(false, "", 100, scanPage)
            })
            return
        }

        val isStepExtractPerspective = step is StepExtractPerspective
        val currentCompletion = if (isStepExtractPerspective) {
            0
        } else {
            val remainingSteps = blockingQueue.size
            100 - remainingSteps * 100 / stepsToComplete
        }

        // Types not listed fall back to a generic name.
        val stepName = when (step) {
            is StepExtractPerspective -> "Extracting Perspective"
            is StepExtractWords -> "Extracting Words"
            is StepExtractLines -> "Extracting Lines"
            is StepTagLines -> "Tagging Lines"
            is StepExtractNGrams -> "Extracting NGrams"
            is StepTagKeywords -> "Tagging Keywords"
            is StepTagDates -> "Tagging Dates"
            is StepTagCountries -> "Tagging Countries"
            is StepTagTotals -> "Tagging Totals"
            is StepGenerateTagResults -> "Generating Tag Results"
            is StepGenerateScanResult -> "Generating Scan Results"
            is StepCompletion -> "Completing"
            is StepExtractSparseLines -> "Extracting Lines (Sparse)"
            is StepExtractSparseStructure -> "Extracting Structure (Sparse)"
            is StepSparseExtractContacts -> "Extracting Contacts (Sparse)"
            is StepDetectDocumentType -> "Detecting Document Type"
            is StepTagSparseTotals -> "Tagging Totals (Sparse)"
            is StepTagInvoiceDates -> "Tagging Invoice Dates"
            else -> {
                "Other Pipeline Step"
            }
        }

        activity.runOnUiThread({
            currentState.value = State(true, stepName, currentCompletion, scanPage)
        })
    }


    /**
     * Publishes a starting State at 0 percent, sets a detected type to unknown when it is not
     * allowed, then enqueues the matching step sequence. For example, a page detected as invoice
     * with only receipt allowed becomes unknown and gets StepDetectDocumentType with that list.
     */
    fun process(
        scanPage: ScanPage,
        context: Context,
        sessionGuid: String,
        docType: DocumentType = DocumentType.unknown,
        allowedDocTypes: List<DocumentType> = listOf(DocumentType.receipt, DocumentType.invoice, DocumentType.other)
    ) {

        context.runOnUiThread({
            currentState.value = State(true, "", 0, scanPage)
        })

        when {
            //other was detected, but is not allowed
            scanPage.documentType == DocumentType.other && !allowedDocTypes.contains(DocumentType.other) -> {
                scanPage.documentType = DocumentType.unknown
            }
            //invoice was detected, but is not allowed
            scanPage.documentType == DocumentType.invoice && !allowedDocTypes.contains(DocumentType.invoice) -> {
                scanPage.documentType = DocumentType.unknown
            }
            //receipt was detected, but is not allowed
            scanPage.documentType == DocumentType.receipt && !allowedDocTypes.contains(DocumentType.receipt) -> {
                scanPage.documentType = DocumentType.unknown
            }

            else -> {}
        }

        // The perspective step is always queued first, for every document type.
        add(StepExtractPerspective(scanPage, context, sessionGuid))

        // With an empty list only perspective and completion run, and stepsToComplete keeps its
        // previous value.
        if (allowedDocTypes.isEmpty()) {
            //we don't want to do anything with extraction, we just want to take the image and we're done here
            add(StepCompletion(scanPage, context, sessionGuid))
        } else {
            add(StepExtractWords(scanPage, context, sessionGuid))

            when (scanPage.documentType) {
                DocumentType.invoice -> {
                    addInvoiceSteps(scanPage, context, sessionGuid)
                }
                DocumentType.receipt -> {
                    addReceiptSteps(scanPage, context, sessionGuid)
                }
                DocumentType.other -> {
                    add(StepCompletion(scanPage, context, sessionGuid))
                    // Measured after enqueueing, so steps the loop has already taken are not
                    // counted.
                    stepsToComplete = blockingQueue.size
                }
                DocumentType.unknown -> {
                    add(StepDetectDocumentType(scanPage, context, sessionGuid, allowedDocTypes))
                    // With 2 steps still queued the denominator becomes 11.
                    stepsToComplete = blockingQueue.size + 9 // this is just for calculation of progressbar
                }
            }
        }
    }

    /**
     * Steps run strictly in the order added, each starting only after the previous one's lock
     * reaches zero.
     */
    fun addReceiptSteps(scanPage: ScanPage, context: Context, sessionGuid: String) {
        add(StepExtractLines(scanPage, context, sessionGuid))

        add(StepExtractNGrams(scanPage, context, sessionGuid))

        add(StepTagKeywords(scanPage, context, sessionGuid))
        add(StepTagLines(scanPage, context, sessionGuid))
        add(StepTagDates(scanPage, context, sessionGuid))

        add(StepTagCountries(scanPage, context, sessionGuid))

        add(StepTagTotals(scanPage, context, sessionGuid))

        add(StepGenerateTagResults(scanPage, context, sessionGuid))

        add(StepGenerateScanResult(scanPage, context, sessionGuid))

        add(StepCompletion(scanPage, context, sessionGuid))

        // The queue size at this moment leaves out any step the run loop has already taken.
        stepsToComplete = blockingQueue.size
    }

    /**
     * Unlike the receipt sequence it uses sparse line, structure, contact and total steps plus
     * invoice date tagging, and skips country tagging.
     */
    fun addInvoiceSteps(scanPage: ScanPage, context: Context, sessionGuid: String) {
        add(StepExtractSparseLines(scanPage, context, sessionGuid))

        add(StepExtractNGrams(scanPage, context, sessionGuid))

        add(StepTagKeywords(scanPage, context, sessionGuid))
        add(StepTagLines(scanPage, context, sessionGuid))
        add(StepTagDates(scanPage, context, sessionGuid))

        add(StepExtractSparseStructure(scanPage, context, sessionGuid))

        add(StepSparseExtractContacts(scanPage, context, sessionGuid))

        add(StepTagSparseTotals(scanPage, context, sessionGuid))

        add(StepTagInvoiceDates(scanPage, context, sessionGuid))

        add(StepGenerateTagResults(scanPage, context, sessionGuid))

        add(StepGenerateScanResult(scanPage, context, sessionGuid))

        add(StepCompletion(scanPage, context, sessionGuid))

        stepsToComplete = blockingQueue.size
    }


    /**
     * Runs the callback on AsyncTask's background thread and returns null.
     */
    private class BackgroundTask(val callback: () -> Unit) : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void?): Void? {
            callback()
            return null
        }
    }
}
