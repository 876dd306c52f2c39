/*
 * Drives the scanner's dialogs from pipeline progress: 0 opens the processing dialog, 100 with an
 * empty phase closes it and starts analysis, and other values only print.
 */
package ch.abacus.android.abaclik3.libs.helpers

internal val rescanProgressCallback = { scanner: DocScanner ->
    { progress: Float, phase: String, error: Boolean ->
        val message = "Pipeline $progress $phase $error"
        print(message)
        when {
            progress == 0F -> {
                scanner.scanProcessingProgressDialog()
            }
            progress == 100F && phase == "" -> {
                scanner.scanProcessingDialog?.dismiss()
                scanner.initiateAnalysis()
            }
        }
    }
}
