/*
 * Keeps one JPEG thumbnail per scan page in a "thumbnails" folder under the app's files directory,
 * named after the page id. thumbnail() reads that file and builds it on demand when it is missing.
 * To build it, storeThumbnailForScanPage() reads the page's source URI and renders it as a PDF or
 * as an image cropped to the page perimeter. It then scales the result so the longer side is 1024
 * px and writes it as JPEG. Writes are serialized by locking on the shared homographyExtractor
 * instance.
 */
package ch.abacus.docscan.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import ch.abacus.docscan.homography.HomographyExtractor
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.ux.main.DataTypeId

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import kotlin.LazyThreadSafetyMode

import org.koin.core.KoinComponent

class ThumbnailStore {

    companion object : KoinComponent {

        private const val IMAGES_ROOT = "thumbnails"
        /**
         * Taken from the Koin root scope on first access; the same instance is also the lock for
         * thumbnail writes.
         */
        val homographyExtractor: HomographyExtractor by lazy(LazyThreadSafetyMode.NONE) {
            getKoin()._scopeRegistry.rootScope.get()
        }

        fun thumbnail(scanPage: ScanPage, context: Context): Bitmap? {
            val imageFile = imageFile(
                scanPage = scanPage,
                context = context
            )
            // Passing null makes the store step rebuild the thumbnail from the page source.
            if (!imageFile.exists()) {
                storeThumbnailForScanPage(context = context, scanPage = scanPage, thumbnail = null)
            }
            // The rebuild fails silently when the source is unreadable, so existence is checked
            // again instead of decoding a missing file.
            if (!imageFile.exists()) {
                return null
            }
            return BitmapFactory.decodeFile(imageFile.path)
        }

        fun imageFile(scanPage: ScanPage, context: Context): File {
            val root = File(context.filesDir, IMAGES_ROOT)
            if (!root.exists()) {
                // Only the top folder is created; filesDir itself already exists.
                root.mkdir()
            }
            return File(root, "${scanPage.id}.jpg")
        }

        fun storeThumbnailForScanPage(context: Context, scanPage: ScanPage, thumbnail: Bitmap?) {
            // Holding the extractor's lock means only one thumbnail is rendered or written at a
            // time.
            synchronized(homographyExtractor) {
                var thumbnailBitmap: Bitmap? = thumbnail
                // A caller-supplied bitmap skips reading and decoding the source.
                if (thumbnail == null) {
                    val uri = Uri.parse(scanPage.sourceUri)
                    // Returning here leaves any existing thumbnail file untouched.
                    if (!uri.hasContent(context)) {
                        // overwriting of thumbnail unsuccessful
                        return
                    }
                    val inputStream: InputStream? = uri.inputStream(context)
                    val imageBytes = inputStream?.use { it.readBytes() }
                    // 384 px, used only as the PDF render size.
                    val maxThumbnailSize = 256 * 3 / 2 // 1.5 * 256
                    val type= imageBytes?.contentType()
                    if (type == DataTypeId.idPdf) {
                        thumbnailBitmap = imageBytes?.pdfToBitmap(maxThumbnailSize)
                    } else {
                        thumbnailBitmap = imageBytes?.imgToBitmap(homographyExtractor,scanPage.image?.perimeter,context)
                    }
                }

                if (thumbnailBitmap != null) {
                    val thumbnailMaxSize = 1024f;
                    // The longer side becomes 1024, so 2048x1536 gives ratio 0.5 and 1024x768;
                    // smaller bitmaps are scaled up.
                    val ratio = thumbnailMaxSize / listOf(thumbnailBitmap.width, thumbnailBitmap.height).maxOrNull()!!
                    val thumbnailResized = Bitmap.createScaledBitmap(
                        thumbnailBitmap,
                        (thumbnailBitmap.width * ratio).toInt(),
                        (thumbnailBitmap.height * ratio).toInt(),
                        true
                    )

                    try {
                        val imagePath = imageFile(
                            scanPage = scanPage,
                            context = context
                        )
                        // Opening the stream replaces any earlier thumbnail for this page id.
                        val fos = FileOutputStream(imagePath)
                        thumbnailResized.compress(Bitmap.CompressFormat.JPEG, 85, fos)
                        fos.close()
                    } catch (ex: IOException) {
                        //unsuccessful
                    }
                }
            }
        }
    }
}
