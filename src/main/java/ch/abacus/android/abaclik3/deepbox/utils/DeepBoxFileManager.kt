/*
 * Maps MIME types to icons and file extensions, reads whole files into memory, decides from a
 * stored preference and the network state whether uploads may run, and saves downloaded bytes or
 * HTTP response bodies under the public Downloads directory. Shared content arrives through
 * handleFileIntent on an IO coroutine. Its first clip item is copied into the app data directory
 * through the chain getPathFromInputStreamUri, createTemporalFileFrom and createTemporalFile, each
 * switching to Dispatchers.IO. The copied file is then passed to InboxActivity or offered in an
 * account selection dialog. The account, preference and network collaborators are injected with
 * Koin.
 */
package ch.abacus.android.abaclik3.deepbox.utils

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.abaclik3.libs.data.AccountItem
import ch.abacus.android.abaclik3.libs.helpers.Account
import ch.abacus.android.abaclik3.libs.ui.AccountSelectionDialog
import ch.abacus.android.abaclik3.utils.AbaNetworkHelper
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The constructor context supplies resources, the content resolver and the data directory, while
 * handleFileIntent uses its own context argument for the activity casts.
 */
class DeepBoxFileManager(val context: Context) : KoinComponent {

    private val abaClikAccountManager: AbaCliKAccountManager by inject()

    private val preferenceManager: AbaCliKPreferenceManager by inject()

    private val networkHelper: AbaNetworkHelper by inject()

    /**
     * Matches by substring after lowercasing, in the order pdf, image, text, so "application/pdf"
     * gets the PDF icon, "text/plain" the text icon, and null or unmatched types the generic
     * new-file icon.
     */
    fun getDrawableToMimeType(mimeType: String?): Drawable? {
        return when {
            mimeType?.lowercase(Locale.getDefault())?.contains("pdf") == true -> {
                ContextCompat.getDrawable(context, R.drawable.ic_deepbox_pdf)
            }

            mimeType?.lowercase(Locale.getDefault())?.contains("image") == true -> {
                ContextCompat.getDrawable(context, R.drawable.ic_deepbox_image)
            }

            mimeType?.lowercase(Locale.getDefault())?.contains("text") == true -> {
                ContextCompat.getDrawable(context, R.drawable.ic_deepbox_text)
            }

            else -> {
                ContextCompat.getDrawable(context, R.drawable.ic_action_new_file)
            }
        }
    }

    /**
     * Uses the same checks in the same order, so every image subtype, for example "image/png",
     * yields ".jpg". Null or unmatched types yield an empty string.
     */
    fun getFileExtensionToMimeType(mimeType: String?): String {
        return when {
            mimeType?.lowercase(Locale.getDefault())?.contains("pdf") == true -> {
                ".pdf"
            }

            mimeType?.lowercase(Locale.getDefault())?.contains("image") == true -> {
                ".jpg"
            }

            mimeType?.lowercase(Locale.getDefault())?.contains("text") == true -> {
                ".txt"
            }

            else -> {
                ""
            }
        }
    }

    @Throws(IOException::class)
    fun fullyReadFileToBytes(file: File): ByteArray {
        // The buffer is sized to the file length at the moment of the call, truncated to Int.
        val size = file.length().toInt()
        val bytes = ByteArray(size)
        val tmpBuff = ByteArray(size)
        val fis = FileInputStream(file)
        try {
            // A single read may return fewer bytes than asked for, so the loop reads the rest into
            // tmpBuff and copies each chunk at offset size minus remain. For example, with size 10
            // and a first read of 6, remain is 4 and the next chunk lands at offset 6.
            var read = fis.read(bytes, 0, size)
            if (read < size) {
                var remain = size - read
                while (remain > 0) {
                    read = fis.read(tmpBuff, 0, remain)
                    System.arraycopy(tmpBuff, 0, bytes, size - remain, read)
                    remain -= read
                }
            }
        } catch (e: IOException) {
            throw e
        } finally {
            // The stream is closed on success and on failure, and the IOException reaches the
            // caller unchanged.
            fis.close()
        }
        return bytes
    }

    @Suppress("DEPRECATION")
    fun getFileUploadMode(): UploadMode {
        // The stored value is compared against resource strings, and any other value, including an
        // unset one, maps to MANUAL.
        return when (preferenceManager.getString(R.string.pref_key_sync_upload_mode)) {
            context.getString(R.string.pref_id_sync_upload_mode_automatically) -> UploadMode.AUTO
            context.getString(R.string.pref_id_sync_upload_mode_automatically_with_wifi) -> UploadMode.WIFI
            else -> UploadMode.MANUAL
        }
    }

    /**
     * MANUAL always returns false. AUTO accepts any network, and WIFI requires a Wi-Fi connection.
     */
    fun isFileUploadAllowed(): Boolean {
        return when (getFileUploadMode()) {
            UploadMode.AUTO -> networkHelper.isNetworkAvailable()
            UploadMode.WIFI -> networkHelper.isWifiNetworkAvailable()
            UploadMode.MANUAL -> false
        }
    }

    fun saveDownloadedFile(fileName: String, fileBytes: ByteArray?, mimeType: String?): Boolean {
        // From Android 10 the file is inserted into the MediaStore Downloads collection under a
        // DeepBoxFiles relative path, so no direct file path is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val relativeLocation = Environment.DIRECTORY_DOWNLOADS + File.separator + "DeepBoxFiles"
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation)
            }

            val resolver = context.contentResolver
            val uri: Uri? = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
            // If the insert returns no Uri, nothing is written, no notification is shown and the
            // method returns false.
            uri?.let {
                try {
                    val stream: OutputStream? = resolver.openOutputStream(uri)
                    stream?.use {
                        it.write(fileBytes)
                        it.flush()
                    }
                } catch (e: IOException) {
                    // On a write failure the inserted row is deleted so no empty entry stays in
                    // Downloads, and the exception is rethrown to the caller.
                    resolver.delete(uri, null, null)
                    throw e
                }
                DeepBoxNotificationUtils.createDownloadCompleteNotification(context)
                return true
            }
        } else {
            // Below Android 10 the bytes go directly through a file Uri into
            // Downloads/DeepBoxFiles. Any mkdirs exception is only printed, and its return value
            // is ignored.
            val externalDirectoryPath =
                "${
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                }/DeepBoxFiles/"
            val targetFolder: File = File(externalDirectoryPath)
            try {
                targetFolder.mkdirs()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val path = "$externalDirectoryPath$fileName"
            val resolver = context.contentResolver
            val uri: Uri = Uri.parse("file://$path")
            val stream: OutputStream? = resolver.openOutputStream(uri)
            try {
                stream?.write(fileBytes)
                stream?.flush()
            } finally {
                stream?.close()
            }
            DeepBoxNotificationUtils.createDownloadCompleteNotification(context)
            return true
        }
        return false
    }

    /**
     * The target is always Downloads/<fileName>.pdf, whatever the body contains. IOExceptions are
     * printed and turned into false instead of being thrown.
     */
    fun writeApiResponseBodyToDisk(body: ResponseBody?, fileName: String?): Boolean {
        return try {
            // todo change the file location/name according to your needs
            val downloadFile = File(
                "${
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                }/$fileName.pdf"
            )

            // The File object exists at this point, but no stream is open yet, so a null body
            // writes nothing.
            if (body == null) {
                return false
            }

            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null

            try {
                val fileReader = ByteArray(4096)
                // OkHttp reports -1 when the length is unknown, which then appears only in the
                // progress log.
                val fileSize = body.contentLength()
                var fileSizeDownloaded: Long = 0

                inputStream = body.byteStream()
                outputStream = downloadFile.outputStream()

                while (true) {
                    // Copies in 4096-byte chunks until read returns -1, logging the running total
                    // after each chunk.
                    val read = inputStream.read(fileReader)
                    if (read == -1) {
                        break
                    }
                    outputStream.write(fileReader, 0, read)
                    fileSizeDownloaded += read

                    AbaLog.d(
                        DeepBoxFileManager::class.java.name,
                        "file download: $fileSizeDownloaded of $fileSize"
                    )
                }

                outputStream.flush()

                true
            } catch (e: IOException) {
                e.printStackTrace()
                false
            } finally {
                // Both streams are closed whether the copy succeeded or failed.
                inputStream?.close()
                outputStream?.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    @Suppress("DEPRECATION")
    fun handleFileIntent(context: Context, intent: Intent) {
        // Runs on GlobalScope, so the work is not tied to the activity lifecycle. The casts below
        // require the passed context to be an InboxActivity.
        GlobalScope.launch(Dispatchers.IO) {
            val input: Uri? = intent.clipData?.getItemAt(0)?.uri
            // Only the first clip item is used, and the coroutine ends silently if it cannot be
            // copied to a local file.
            val filePath = getPathFromInputStreamUri(input) ?: return@launch
            val fileUri = intent.clipData?.getItemAt(0)?.uri?.toString()

            val currentAccount = abaClikAccountManager.getCurrentAccount()
            // With no current account or no deepbox account, the document goes to the inbox with
            // true as the first argument.
            if (currentAccount?.deepboxAccount == null) {
                (context as InboxActivity).handleDocument(true, filePath, fileUri)
                return@launch
            }

            // The extension test is a case-insensitive substring match on the whole path, so
            // "scan.PDF.txt" would also match.
            if (filePath.lowercase(Locale.getDefault()).contains(".pdf") || filePath.lowercase(Locale.getDefault())
                    .contains(".jpg") || filePath.lowercase(Locale.getDefault()).contains(".png")
            ) {
                val availableAccounts: List<AccountItem> =
                    Account().availableAccounts
                // Falls back to 0 when no current account id is stored.
                val currentAccId: Long = abaClikAccountManager.currentAccountId ?: 0L
                AccountSelectionDialog.newInstance(
                    AccountSelectionDialog.Type.DOCUMENT_UPLOAD,
                    availableAccounts,
                    currentAccId,
                    null,
                    filePath,
                    fileUri
                )
                    .display(context)
            } else {
                (context as InboxActivity).handleDocument(false, filePath, fileUri)
            }
        }
    }

    /**
     * Returns null for a null Uri or one without an authority, and also when the copy throws an
     * IOException.
     */
    suspend fun getPathFromInputStreamUri(uri: Uri?): String? = withContext(Dispatchers.IO) {
        if (uri == null) {
            return@withContext null
        }

        if (uri.authority == null) {
            return@withContext null
        }

        var inputStream: InputStream? = null
        var filePath: String? = null

        try {
            context.contentResolver.query(uri, null, null, null, null).use { cursor ->
                val nameIndex = cursor?.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME) ?: 0
                cursor?.moveToFirst()
                // The stream is held outside the cursor's use block so the finally below can close
                // it even if copying fails.
                inputStream = context.contentResolver.openInputStream(uri)
                val name: String? = cursor?.getString(nameIndex)
                val file: File? = createTemporalFileFrom(inputStream, name)
                filePath = file?.path
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        filePath
    }

    @Throws(IOException::class)
    suspend fun createTemporalFileFrom(inputStream: InputStream?, fileName: String?): File? =
        withContext(Dispatchers.IO) {
            // Does not close the input stream, which stays the caller's job.
            if (inputStream == null) {
                return@withContext null
            }

            val bufferSize = 1024 * 8
            val buffer = ByteArray(bufferSize)

            val file = createTemporalFile(fileName ?: "")
            // The copy is marked for deletion when the JVM exits, not when the caller finishes
            // with it.
            file.deleteOnExit()

            val outputStream = FileOutputStream(file)

            try {
                while (true) {
                    val bytesRead = inputStream.read(buffer)

                    if (bytesRead == -1) {
                        break
                    }
                    outputStream.write(buffer, 0, bytesRead)
                }
                outputStream.flush()
            } finally {
                try {
                    // A failure while closing is only printed, so a fully copied file is still
                    // returned.
                    outputStream.close()
                } catch (ex: IOException) {
                    ex.printStackTrace()
                }
            }

            return@withContext file
        }

    private suspend fun createTemporalFile(fileName: String): File {
        return withContext(Dispatchers.IO) {
            val baseDir = File(context.applicationInfo.dataDir)
            // File(fileName).name drops any directory parts, so "docs/a.pdf" becomes "a.pdf"
            // inside the data directory.
            val file = File(baseDir, File(fileName).name)
            val basePath = baseDir.canonicalPath + File.separator
            // Rejects names that still resolve outside the data directory. For example, ".." keeps
            // the name "..", its canonical path is the parent of dataDir, and so an IOException is
            // thrown.
            if (!file.canonicalPath.startsWith(basePath)) {
                throw IOException("Invalid file name: $fileName")
            }
            file
        }
    }

    enum class UploadMode {
        AUTO, WIFI, MANUAL
    }
}
