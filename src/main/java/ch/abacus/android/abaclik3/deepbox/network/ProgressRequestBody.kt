package ch.abacus.android.abaclik3.deepbox.network

import android.os.Handler
import android.os.Looper

import java.io.File
import java.io.FileInputStream
import java.io.IOException

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import okio.BufferedSink

/**
 * Provides a custom [RequestBody] that reports upload progress via a callback.
 *
 * This implementation allows monitoring the upload progress of file-based requests,
 * notifying the listener of progress updates.
 *
 * @param file The [File] to upload.
 * @param content_type The primary MIME type of the file; the subtype is sent as a wildcard.
 * @param listener Optional callback to receive progress updates.
 * @param ignoreFirstNumberOfWriteToCalls Skips progress reporting for the first N write calls (optional).
 */
class ProgressRequestBody(
    private val file: File,
    private val content_type: String?,
    private val listener: Callback?,
    private val ignoreFirstNumberOfWriteToCalls: Int = 0
) : RequestBody() {

    /**
     * Bytes read and written per loop step, so progress can change at most once per 2048 bytes.
     */
    private val DEFAULT_BUFFER_SIZE = 2048
    private var numWriteToCalls = 0

    override fun contentType(): MediaType? {
        return "$content_type/*".toMediaTypeOrNull()
    }

    override fun contentLength(): Long {
        return file.length()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        // writeTo can run more than once for one request, for example when an interceptor reads
        // the body. Only passes after the first ignoreFirstNumberOfWriteToCalls report progress,
        // but every pass writes the whole file.
        numWriteToCalls++
        val fileLength = file.length()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        val inputStream = FileInputStream(file)
        var uploaded: Long = 0

        inputStream.use {
            // The upload runs off the main thread, so listener callbacks are posted to the main
            // looper.
            val handler = Handler(Looper.getMainLooper())
            var read: Int
            var previousProgress = 0f

            while (inputStream.read(buffer).also { read = it } != -1) {
                if (numWriteToCalls > ignoreFirstNumberOfWriteToCalls) {
                    // This uses bytes sent before the current chunk. For an empty file, 0/0 gives
                    // NaN, every comparison is false, and nothing is posted.
                    val progress = uploaded.toFloat() / fileLength * 100f
                    // Posts only after a gain of more than one percentage point. For example, a
                    // 10000-byte file reports nothing at 0% and then 20.48% on the second chunk.
                    if (progress - previousProgress > 1 || progress == 100f) {
                        // Execute on UI thread
                        handler.post(ProgressUpdater(uploaded, fileLength, listener))
                        previousProgress = progress
                    }
                }
                uploaded += read.toLong()
                sink.write(buffer, 0, read)
            }
        }
    }

    interface Callback {
        fun onProgressUpdate(percentage: Int)
        fun onError()
        fun onFinish()
    }

    class ProgressUpdater(
        private val mUploaded: Long,
        private val mTotal: Long,
        private val listener: Callback?
    ) :
        Runnable {
        override fun run() {
            // Integer division truncates, so 2048 of 10000 gives 20.
            listener?.onProgressUpdate((100 * mUploaded / mTotal).toInt())
        }
    }
}
