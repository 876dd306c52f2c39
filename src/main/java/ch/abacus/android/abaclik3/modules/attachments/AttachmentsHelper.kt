/*
 * Handles three attachment flows: taking a photo with the system camera, picking files from other
 * apps, and opening a stored attachment in a viewer app. The camera and the chooser are started
 * with startActivityForResult under the two request codes, and the hosting activity must pass the
 * result back to the matching result method. For the camera flow, the target file and its content
 * URI sit in userData between launchCamera and getAttachmentFromCameraIntentResult, so both calls
 * must use the same instance. New files, attachment records and stored file paths all come from
 * the injected ItemManager.
 */
package ch.abacus.android.abaclik3.modules.attachments

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.webkit.MimeTypeMap
import ch.abacus.android.abaclik2.data.Attachment
import ch.abacus.android.abaclik2.export.ExtensibleFileProvider
import ch.abacus.android.abaclik2.manager.ItemManager
import ch.abacus.android.abaclik2.sync.ItemFileService
import ch.abacus.android.abaclik2.util.android.CameraUtils
import ch.abacus.android.abaclik2.util.android.ImageUtils
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import java.io.File
import java.io.FileOutputStream
import org.koin.core.KoinComponent
import org.koin.core.inject

@Suppress("DEPRECATION")
class AttachmentsHelper : KoinComponent {

    companion object {
        /**
         * The hosting activity compares these request codes in its result callback to send each
         * result to the camera handler or the chooser handler.
         */
        const val REQUEST_TAKE_ATTACHMENT_PHOTO = 101
        const val REQUEST_SELECT_ATTACHMENT_FILE = 102
        private const val CAMERA_FILE_SUFFIX = ".jpg"
        private const val EXTRA_ATTACHMENT_FILE = "attachmentFile"
        private const val EXTRA_ATTACHMENT_FILE_URI = "attachmentFileUri"
        /**
         * Maximum width and height passed to ImageUtils.createBitmap when the photo is scaled down
         * before it is saved again.
         */
        private const val PHOTO_RESOLUTION = 2048
        /**
         * Limit in bytes (10 * 1024 * 1024 = 10,485,760), handed to ItemFileService with each
         * chosen file.
         */
        private const val MAX_FILE_SIZE = 10 * 1024 * 1024L // 10 MB
    }

    private val itemManager by inject<ItemManager>()
    /**
     * Set by launchCamera and read by getAttachmentFromCameraIntentResult; null when no camera
     * launch has happened or the last launch failed.
     */
    private var userData: Bundle? = null

    fun launchCamera(activity: Activity) {
        val attachmentFile = getNewAttachmentFile(CAMERA_FILE_SUFFIX)
        // The camera app gets a content URI under this provider authority, not the raw file path.
        val attachmentFileUri = ExtensibleFileProvider.getUriForFile(activity, "ch.abacus.android.abaclik3.provider.files", attachmentFile)
        try {
            val intent = CameraUtils.createSystemCameraAppIntent(activity, attachmentFileUri)
            // Saved before the camera starts, so the result handler can find the file the photo
            // was written to.
            userData = Bundle().apply {
                putSerializable(EXTRA_ATTACHMENT_FILE, attachmentFile)
                putParcelable(EXTRA_ATTACHMENT_FILE_URI, attachmentFileUri)
            }
            activity.startActivityForResult(intent, REQUEST_TAKE_ATTACHMENT_PHOTO, null)
        } catch (e: Exception) {
            e.printStackTrace()
            // Clearing it means a later RESULT_OK finds no file and returns null.
            userData = null
            AbaNotification.showNotificationError(activity, R.string.notification_title_no_app_found)
        }
    }

    fun getAttachmentFromCameraIntentResult(resultCode: Int): Attachment? {
        // A cancelled capture or missing userData gives null.
        if (resultCode == Activity.RESULT_OK && userData != null) {
            val attachmentFile = userData!!.getSerializable(EXTRA_ATTACHMENT_FILE) as File?
            if (attachmentFile != null) {
                // Scale the photo down and overwrite the file with it
                ImageUtils.createBitmap(
                    attachmentFile, PHOTO_RESOLUTION, PHOTO_RESOLUTION, false, null
                ).run {
                    // use closes the stream even if compress throws, and the finally recycles the
                    // bitmap in every case.
                    var bitmapCompressed = false
                    try {
                        bitmapCompressed = FileOutputStream(attachmentFile).use { fileOutputStream ->
                            compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream)
                        }
                    } finally {
                        recycle()
                    }
                    // If compress reports failure, null is returned and no attachment is created.
                    if (!bitmapCompressed) {
                        return null
                    }
                }
                // The rewritten file becomes a GENERIC attachment with no label.
                return createAttachment(attachmentFile)
            }
        }
        return null
    }

    fun launchFileChooser(activity: Activity) {
        activity.startActivityForResult(
            createFileChooserIntent(null, activity.getString(R.string.attachment_choose_file)),
            REQUEST_SELECT_ATTACHMENT_FILE
        )
    }

    /**
     * Nothing is returned; each chosen file is passed to ItemFileService together with a new
     * target file.
     */
    fun getAttachmentFileChooserIntentResult(context: Context, resultCode: Int, intent: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            // A set, so a URI that appears both as data and in EXTRA_STREAM is sent only once.
            val fileUris = mutableSetOf<Uri>()

            intent?.data?.let { fileUris.add(it) }

            intent?.extras?.let { extras ->
                val extraStream = extras.get(Intent.EXTRA_STREAM)
                // EXTRA_STREAM may hold either a list of URIs or a single Uri; both shapes are
                // collected.
                if (extraStream is List<*>) {
                    val extraParcelableArrayList = intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
                    extraParcelableArrayList?.let { fileUris.addAll(it) }
                } else if (extraStream is Uri) {
                    fileUris.add(extraStream)
                }
            }

            fileUris.forEach { fileUri ->
                var fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString())

                // For example, ".../report.pdf" gives "pdf". A URI with no file name gives an
                // empty extension, so the content resolver is asked for the MIME type instead.
                if (fileExtension.isNullOrEmpty()) {
                    // No extension in the URI: derive it from the MIME type
                    val mimeType = context.contentResolver.getType(fileUri)
                    fileExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
                }

                // If no extension can be found, the new file is requested with a null suffix.
                context.startService(
                    ItemFileService.createIntent(
                        context, intent, fileUri,
                        getNewAttachmentFile(fileExtension?.let { ".$fileExtension" }),
                        MAX_FILE_SIZE
                    )
                )
            }
        }
    }

    /**
     * Returns true once a viewer starts. Returns false if the provider gives no URI or no app can
     * handle ACTION_VIEW for the attachment's MIME type.
     */
    fun launchFileViewer(activity: Activity, attachment: Attachment): Boolean {
        getAttachmentFile(attachment).let { attachmentFile ->
            ExtensibleFileProvider.getUriForFile(
                activity, "ch.abacus.android.abaclik3.provider.files", attachmentFile
            )?.let { attachmentFileUri ->
                val mimeType = attachment.mimeType
                createFileViewerIntent(attachmentFileUri, mimeType).let {
                    try {
                        activity.startActivity(it)
                        return true
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return false
    }

    private fun createFileChooserIntent(allowedMimeTypes: Array<String>?, title: String): Intent {
        val intent = Intent().apply {
            action = Intent.ACTION_GET_CONTENT
            addCategory(Intent.CATEGORY_OPENABLE)
            // Compute MIME type from the allowed MIME types
            type = when {
                allowedMimeTypes != null -> {
                    when (allowedMimeTypes.size) {
                        0 -> "*/*"
                        1 -> allowedMimeTypes[0]
                        else -> { // Use '*/*' and restrict to allowed MIME types
                            putExtra(Intent.EXTRA_MIME_TYPES, allowedMimeTypes)
                            "*/*"
                        }
                    }
                }
                else -> "*/*"
            }
        }
        return Intent.createChooser(intent, title)
    }

    private fun createFileViewerIntent(attachmentFileUri: Uri, mimeType: String): Intent {
        return Intent(Intent.ACTION_VIEW).apply {
            // This grant lets the viewer app read the provider URI.
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            setDataAndType(attachmentFileUri, mimeType)
        }
    }

    private fun getNewAttachmentFile(fileExtension: String?): File {
        return itemManager.newAttachmentFile(fileExtension)
    }

    private fun createAttachment(src: File, label: String? = null): Attachment {
        return itemManager.createAttachment(Attachment.Type.GENERIC, label, src)
    }

    private fun getAttachmentFile(attachment: Attachment): File {
        return itemManager.getAttachmentFile(attachment)
    }
}
