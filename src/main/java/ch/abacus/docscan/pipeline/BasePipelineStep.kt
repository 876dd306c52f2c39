package ch.abacus.docscan.pipeline

import android.content.Context
import android.util.Log
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanStructure
import org.koin.core.KoinComponent
import java.util.concurrent.CountDownLatch

/**
 * One step of the pipeline. Pipeline runs it on its own thread (run calls main) and waits on lock
 * until the step calls completed() or failed(); a paused step waits for someone else to complete it.
 */
abstract class BasePipelineStep(
    var scanPage: ScanPage,
    var context: Context,
    val sessionGuid: String
) : Runnable, KoinComponent {

    val lock = CountDownLatch(1)
    var paused = false

    /**
     * The app's pipeline (Koin's), to which a step can add further steps.
     */
    val pipeline: Pipeline?
        get() = getKoin().getOrNull<Pipeline>()

    val structure: ScanStructure
        get() = scanPage.structure

    /**
     * A null context (the screen went away) keeps the last one; the pipeline pauses meanwhile.
     */
    fun updateContext(context: Context?) {
        context?.let { this.context = it }
    }

    override fun run() {
        try {
            main()
        } catch (e: Exception) {
            failed(e)
        }
    }

    open fun main() {
        Log.d("Pipeline", "start ${javaClass.simpleName}")
    }

    open fun completed() {
        lock.countDown()
    }

    fun failed(error: Throwable) {
        Log.e("Pipeline", "${javaClass.simpleName} failed", error)
        lock.countDown()
    }
}
