package ch.abacus.docscan.ux.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.util.Size
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import ch.abacus.docscan.homography.HomographyExtractor
import ch.abacus.documentscanner.model.structure.CGPoint
import java.io.ByteArrayOutputStream
import kotlin.math.max
import kotlin.math.min

/**
 * Copies the Y, U and V planes of an [ImageProxy] one after another into a single [ByteArray].
 */
internal fun bytes(proxy: ImageProxy): ByteArray {
    // we know underlying nv21 / yuv will always have 3 planes
    val y = proxy.planes[0]
    val u = proxy.planes[1]
    val v = proxy.planes[2]

    // sizes are taken before reading, as reading consumes the buffers
    val ySize = y.buffer.remaining()
    val uSize = u.buffer.remaining()
    val vSize = v.buffer.remaining()

    // The three planes are packed back to back in Y, U, V order, so U starts at ySize and V at
    // ySize + uSize.
    val ba = ByteArray(ySize + uSize + vSize)
    y.buffer.duplicate()[ba, 0, ySize]
    u.buffer.duplicate()[ba, ySize, uSize]
    v.buffer.duplicate()[ba, ySize + uSize, vSize]
    return ba
}

/**
 * Camera frame analyzer: finds the page outline in each frame (while perimeter detection is on) and
 * hands the frame as a bitmap to the bitmap listeners (while image detection is on, for QR and ESR
 * reading).
 */
class ImageAnalyzer(private val homographyExtractor: HomographyExtractor, val activity: CameraActivity) : ImageAnalysis.Analyzer {

    var isPerimeterDetectionEnabled = true
    var imageDetectionEnabled = false

    private val perimeterListeners = mutableListOf<(Size, Int, List<CGPoint>) -> Unit>()
    private val bitmapListeners = mutableListOf<(Bitmap) -> Unit>()
    private var closed = false

    fun addPerimeterListener(listener: (Size, Int, List<CGPoint>) -> Unit) {
        perimeterListeners.add(listener)
    }

    fun addBitmapListener(listener: (Bitmap) -> Unit) {
        bitmapListeners.add(listener)
    }

    fun close() {
        closed = true
        perimeterListeners.clear()
        bitmapListeners.clear()
    }

    override fun analyze(image: ImageProxy) {
        try {
            if (closed) return
            val size = Size(image.width, image.height)
            val rotation = image.imageInfo.rotationDegrees
            if (isPerimeterDetectionEnabled) {
                val strides = image.planes.flatMap { listOf(it.rowStride, it.pixelStride) }.toIntArray()
                val scaleFactor = min(1f, 1000f / max(image.width, image.height))
                val perimeter = synchronized(homographyExtractor) {
                    homographyExtractor.homographyForByteArray(bytes(image), strides, image.width, image.height, scaleFactor, image.format)
                }
                perimeterListeners.forEach { it(size, rotation, perimeter) }
            }
            if (imageDetectionEnabled && bitmapListeners.isNotEmpty()) {
                val bitmap = bitmap(image, rotation)
                bitmapListeners.forEach { it(bitmap) }
            }
        } finally {
            image.close()
        }
    }

    /**
     * The frame (YUV 4:2:0) as an upright bitmap, through a JPEG of its NV21 form.
     */
    private fun bitmap(image: ImageProxy, rotation: Int): Bitmap {
        val y = image.planes[0].buffer
        val u = image.planes[1].buffer
        val v = image.planes[2].buffer
        val ySize = y.remaining()
        val nv21 = ByteArray(ySize + u.remaining() + v.remaining())
        y.get(nv21, 0, ySize)
        val vSize = v.remaining()
        v.get(nv21, ySize, vSize)
        u.get(nv21, ySize + vSize, u.remaining())
        val out = ByteArrayOutputStream()
        YuvImage(nv21, ImageFormat.NV21, image.width, image.height, null)
            .compressToJpeg(Rect(0, 0, image.width, image.height), 90, out)
        val bytes = out.toByteArray()
        val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        if (rotation == 0) return decoded
        val matrix = Matrix().apply { postRotate(rotation.toFloat()) }
        return Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, false)
    }
}

/**
 * The part of [bitmap] under [clearRect], a rectangle of a view of [viewSize] that shows the
 * bitmap scaled to fill it (centre crop); null when nothing of it lies in the bitmap.
 */
fun cropRect(bitmap: Bitmap, viewSize: Size, clearRect: Rect): Rect? {
    if (viewSize.width <= 0 || viewSize.height <= 0) return null
    val scale = max(viewSize.width.toFloat() / bitmap.width, viewSize.height.toFloat() / bitmap.height)
    val offsetX = (bitmap.width * scale - viewSize.width) / 2
    val offsetY = (bitmap.height * scale - viewSize.height) / 2
    val rect = Rect(
        ((clearRect.left + offsetX) / scale).toInt().coerceAtLeast(0),
        ((clearRect.top + offsetY) / scale).toInt().coerceAtLeast(0),
        ((clearRect.right + offsetX) / scale).toInt().coerceAtMost(bitmap.width),
        ((clearRect.bottom + offsetY) / scale).toInt().coerceAtMost(bitmap.height)
    )
    return if (rect.width() > 0 && rect.height() > 0) rect else null
}
