/*
 * Downloads an employee report as PDF bytes on a background thread, saves it under the app's files
 * directory and opens it in the PDF viewer. downloadFile runs the whole flow on its own
 * single-thread executor: it shows the progress dialog, calls the reports endpoint synchronously,
 * writes the bytes with saveReportFile and turns the file into a Uri with getFileUri. It then
 * posts back to the main looper to dismiss the dialog and open the viewer, or to show an error. A
 * network failure, an empty body or a failed save dismisses the dialog and returns early without a
 * notification.
 */
package ch.abacus.android.abainbox.activities.ess.balance

import android.app.Activity
import android.app.Dialog
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.FileProvider
import ch.abacus.android.abaclik2.R
import ch.abacus.android.abaclik2.activity.pdf.PdfViewActivity
import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import ch.abacus.api.gen.proj.v1.client.retrofit2.api.ProjEmployeeApi
import retrofit2.Response
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.util.concurrent.Executors

class DownloadReportTask {
    val TAG = "javaClass"

    fun downloadFile(activity: Activity, api: ProjEmployeeApi?, mandant: Int, employee: Int,
                     reportName: String, datePer: String, progressDialog: Dialog) {
        // Each call creates its own executor, and the shutdown below lets the queued task finish
        // before the thread ends.
        val executorService = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())
        executorService.execute {
            var reportFile : File? = null
            var fileUri : Uri? = null
            // This check comes before the dialog is shown, so this early return has nothing to
            // dismiss and shows no error.
            if (api == null) {
                AbaLog.d(TAG, "There was a server error.")
                return@execute
            }

            activity.runOnUiThread { progressDialog.show() }

            val call = api.reports(
                    mandant.toString(),
                    employee,
                    reportName,
                    datePer
            )

            val response: Response<ByteArray>
            try {
                // This is a blocking call, which is why the whole flow runs on the executor thread
                // rather than the main thread.
                response = call.execute()
            } catch (e: IOException) {
                AbaLog.d(TAG, "Could not get the report. " + e.message)
                closeProgressDialog(activity, progressDialog)
                return@execute
            }

            val code = response.code()
            if (code == HttpURLConnection.HTTP_OK) {
                val report = response.body()
                // An empty byte array is treated like a missing body, so no zero-length PDF is
                // written.
                if (report==null || report.isEmpty()) {
                    AbaLog.d(TAG, "Missing abacus pdf report")
                    closeProgressDialog(activity, progressDialog)
                    return@execute
                }
                
                // This returns null when the activity is already destroyed or the directory or
                // file can't be written.
                reportFile = saveReportFile(datePer, report, activity)
                if (reportFile == null) {
                    closeProgressDialog(activity, progressDialog)
                    return@execute
                }

                // This can also return null if the activity was destroyed in the meantime, which
                // then leads to the error branch below.
                fileUri = getFileUri(reportFile, activity)
            } else {
                AbaLog.d(TAG, "Download report failed. Error code " + code +
                        ": " + response.message())
            }

            // The captured fileUri decides the outcome: any non-200 response leaves it null, so
            // the user sees the error notification.
            handler.post {
                // No dialog or activity is started on an activity that has been destroyed.
                if (!activity.isDestroyed) {
                    closeProgressDialog(activity, progressDialog)

                    if (fileUri != null) {
                        PdfViewActivity.openPdfViewer(
                                activity,
                                null,
                                fileUri,
                                R.style.activityTheme_ess,
                                EssBalancesActivity.REQUEST_PDF_VIEWER,
                                0
                        )
                    } else {
                        AbaNotification.showNotificationError(activity, R.string.error_message_cannot_download_balance_details)
                    }
                }
            }
        }
        executorService.shutdown()
    }

    /**
     * This is safe to call from the worker thread because runOnUiThread moves the dismiss call to
     * the main thread, and on the main thread it runs at once.
     */
    private fun closeProgressDialog(activity: Activity, progressDialog: Dialog) {
        if (!activity.isDestroyed) {
            activity.runOnUiThread { progressDialog.dismiss() }
        }
    }

    private fun saveReportFile(datePer: String, report: ByteArray, activity: Activity): File? {
        if (activity.isDestroyed) {
            return null
        }
        val reportsDir = File(activity.filesDir, "essreport")

        if (!reportsDir.exists()) {
            if (!reportsDir.mkdirs()) {
                AbaLog.d(TAG, "Could not create report directory.")
                return null
            }
        }

        // Slashes are stripped from the period, so "x/y" becomes report_xy.pdf, and the same
        // period overwrites the earlier file.
        val reportFile = File(reportsDir, "report_" + datePer.replace("/", "") + ".pdf")
        val outputStream: OutputStream?
        try {
            outputStream = BufferedOutputStream(FileOutputStream(reportFile))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            AbaLog.d(TAG, "Could not write report file.")
            return null
        }

        try {
            // use closes the stream even when write or flush throws.
            outputStream.use { os ->
                os.write(report)
                os.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            AbaLog.d(TAG, "Could not write report file.")
            return null
        }

        return reportFile
    }

    private fun getFileUri(reportFile: File, activity: Activity): Uri? {
        if (activity.isDestroyed) {
            return null
        }

        val fileUri : Uri
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            fileUri = Uri.fromFile(reportFile)
            AbaLog.d(TAG, "Report uri : $fileUri")
        } else {
            val providerAuthority = activity.getString(R.string.provider_authority_files)
            fileUri = FileProvider.getUriForFile(activity, providerAuthority, reportFile)
            AbaLog.d(TAG, "Report uri : $fileUri")
        }
        return fileUri
    }
}
