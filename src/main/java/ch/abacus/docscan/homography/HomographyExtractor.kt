/*
 * Wraps a native extractor that finds a four-corner document outline in images and camera frames,
 * and warps images to a given outline. The native and OpenCV libraries load when the class is
 * initialized. setup must run before the detection calls: it copies the model out of assets once
 * and creates the native handle. Every handle-taking call uses that handle, and close frees it.
 * Corner data passes through short-lived native perimeter objects, which are created, filled or
 * read at indices 0 to 3, and deleted within the same call. Bitmaps reach native code as OpenCV
 * Mats through their native addresses.
 */
package ch.abacus.docscan.homography

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import ch.abacus.documentscanner.model.structure.CGPoint
import ch.abacus.documentscanner.model.structure.CGRect
import org.opencv.android.Utils
import org.opencv.core.Mat
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlin.math.max
import kotlin.math.min

class HomographyExtractor(val context: Context) {
    companion object {
        init {
            System.loadLibrary("native")
            System.loadLibrary("opencv_java4")
        }
    }

    /**
     * Native extractor handle. It stays -1 until setup succeeds, and it also stays -1 if the model
     * could not be prepared.
     */
    private var HomographyExtract: Long = -1L

    fun startedBaseFrame(): Boolean {
        return didStartBaseFrame(HomographyExtract)
    }

    fun frameTextRectangles(textRectangles: List<CGRect>) {
        // Flattens each rect to x, y, width, height, so two rects become eight floats in order.
        val rectsFlat: FloatArray = textRectangles.flatMap {
            arrayListOf(
                it.origin.x.toFloat(),
                it.origin.y.toFloat(),
                it.size.width.toFloat(),
                it.size.height.toFloat()
            )
        }.toFloatArray()
        sendFrameTextRectangles(HomographyExtract, rectsFlat)
    }

    private fun getModel(): String? {
        // The model lives at filesDir/files/model.dat. An existing copy is reused without checking
        // it against the asset.
        val modelPath = "${context.filesDir}/files/model.dat"
        val file = File(modelPath)
        if (file.exists()) {
            return file.path
        }

        val assetManager = context.assets
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null

        return try {
            inputStream = assetManager.open("files/model.dat")
            file.parentFile!!.mkdirs()
            file.createNewFile()
            outputStream = FileOutputStream(file.path)

            var read: Int
            val bytes = ByteArray(1024)

            read = inputStream.read(bytes)
            // Copies the asset in 1024-byte chunks until read returns -1 at end of stream.
            while (read != -1) {
                outputStream.write(bytes, 0, read)
                read = inputStream.read(bytes)
            }

            inputStream.close()
            outputStream.flush()
            outputStream.close()

            file.path
        } catch (e: IOException) {
            // On any IOException, both streams are closed quietly and the partial file is deleted,
            // so a later call retries the copy instead of reusing a truncated model.
            runCatching { inputStream?.close() }
            runCatching { outputStream?.close() }
            file.delete()
            null
        }
    }

    fun setup() {
        val model = getModel()
        if (model != null) {
            // Skipped when getModel returns null, which leaves the handle at -1.
            HomographyExtract = newHomographyExtract(model)
        }
    }

    /**
     * Returns the warped bitmap only when exactly four corners are given and null for any other
     * count. If an exception occurs, it returns the original image unchanged. This method does not
     * use the extractor handle.
     */
    fun correctPerspective(image: Bitmap, perimeter: List<CGPoint>): Bitmap? {
        var corners: Long? = null
        try {
            if (perimeter.size == 4) {
                corners = newPerimeter()

                for (i in 0..3) {
                    setPoint(
                        perimeter = corners,
                        index = i.toLong(),
                        x = perimeter[i].x,
                        y = perimeter[i].y
                    )
                }

                val src = bitmapToMat(image)
                val dst = Mat()

                perspective(
                    srcAddr = src.nativeObjAddr,
                    dstAddr = dst.nativeObjAddr,
                    perimeter = corners
                )

                deletePerimeter(corners)
                // Cleared after deletion so the catch block cannot delete the same perimeter a
                // second time.
                corners = null

                val bmp = Bitmap.createBitmap(dst.cols(), dst.rows(), Bitmap.Config.ARGB_8888)
                org.opencv.android.Utils.matToBitmap(dst, bmp)
                return bmp
            }
        } catch (e: Exception) {
            corners?.let { deletePerimeter(it) }
            return image
        }
        return null
    }

    fun getAnnotatedBitmap(): Bitmap? {
        val mat = Mat()
        getAnnotatedImage(
            HomographyExtract,
            mat.nativeObjAddr
        )

        // A zero-sized Mat means native code produced no annotated image, so null is returned.
        if (mat.width() > 0 && mat.height() > 0) {
            val bmp = Bitmap.createBitmap(
                mat.width(),
                mat.height(),
                Bitmap.Config.ARGB_8888
            )
            Utils.matToBitmap(mat, bmp)
            return bmp
        } else {
            Log.d("jni", "Annotated bitmap 0 dimensions")
        }
        return null
    }

    private fun bitmapToMat(bitmap: Bitmap): Mat {
        val mat = Mat()
        // Converts a mutable ARGB_8888 copy, which leaves the caller's bitmap untouched whatever
        // its config.
        Utils.bitmapToMat(bitmap.copy(Bitmap.Config.ARGB_8888, true), mat)
        return mat
    }

    private fun matToBitmap(mat: Mat): Bitmap {
        val bitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888)
        Utils.matToBitmap(mat, bitmap)
        return bitmap
    }

    fun homographyForBitmap(bitmap: Bitmap, completion: (points: List<CGPoint>) -> Unit) {
        val points = mutableListOf<CGPoint>()
        val perimeter = newPerimeter()
        // Downscale so that the longer side is at most 1000 px
        val scaleFactor = min(1f, 1000f / max(bitmap.width, bitmap.height))
        val sourceImage = Bitmap.createScaledBitmap(
            bitmap, (bitmap.width * scaleFactor).toInt(),
            (bitmap.height * scaleFactor).toInt(), false
        )
        val mat = bitmapToMat(sourceImage)

        val textRectsFlat = FloatArray(0)

        // The scale factor and an empty text-rectangle array are passed along, and each call asks
        // native code to start a base frame.
        val res = getHomographyForImage(
            handle = HomographyExtract,
            matAddr = mat.nativeObjAddr,
            perimeter = perimeter,
            scaleFactor = scaleFactor,
            shouldStartBaseFrame = true,
            textRectangles = textRectsFlat
        )
        if (res) {
            for (i in 0..3) {
                points.add(
                    CGPoint(
                        getXPoint(perimeter, i.toLong()),
                        getYPoint(perimeter, i.toLong())
                    )
                )
            }
        }
        deletePerimeter(perimeter)
        // The completion runs synchronously on the calling thread. It receives four corners on
        // success or an empty list on failure.
        completion(points)
    }

    fun homographyForByteArray(
        byteArray: ByteArray,
        strides: IntArray,
        width: Int,
        height: Int,
        scaleFactor: Float,
        yuvMode: Int
    ): List<CGPoint> {
        val points = mutableListOf<CGPoint>()
        val perimeter = newPerimeter()
        // Same native perimeter flow as homographyForBitmap, but for a raw YUV frame described by
        // its strides, size and yuvMode.
        val res = getHomographyForYuv(
            handle = HomographyExtract,
            byteArray = byteArray,
            strides = strides,
            width = width,
            height = height,
            yuvMode = yuvMode,
            perimeter = perimeter,
            scaleFactor = scaleFactor
        )
        if (res) {
            for (i in 0..3) {
                points.add(
                    CGPoint(
                        getXPoint(perimeter, i.toLong()),
                        getYPoint(perimeter, i.toLong())
                    )
                )
            }
        }
        deletePerimeter(perimeter)
        // Holds four corners when detection succeeds and is otherwise empty.
        return points
    }


    fun close() {
        // After this call the handle must not be passed to native code again.
        deleteHomographyExtract(HomographyExtract)
    }

    /**
     * JNI entry points implemented in the loaded native library. Long parameters are native
     * pointers from newHomographyExtract or newPerimeter, and each one must be released by the
     * matching delete call.
     */
    private external fun newHomographyExtract(model: String): Long
    private external fun deleteHomographyExtract(handle: Long)

    private external fun getHomographyForImage(
        handle: Long,
        matAddr: Long,
        perimeter: Long,
        scaleFactor: Float,
        shouldStartBaseFrame: Boolean,
        textRectangles: FloatArray
    ): Boolean

    private external fun getHomographyForYuv(
        handle: Long,
        byteArray: ByteArray,
        strides: IntArray,
        width: Int,
        height: Int,
        yuvMode: Int,
        perimeter: Long,
        scaleFactor: Float
    ): Boolean

    private external fun didStartBaseFrame(handle: Long): Boolean
    private external fun getXPoint(perimeter: Long, index: Long): Float
    private external fun getYPoint(perimeter: Long, index: Long): Float
    private external fun newPerimeter(): Long
    private external fun deletePerimeter(perimeter: Long)
    private external fun setPoint(perimeter: Long, index: Long, x: Float, y: Float)
    private external fun perspective(srcAddr: Long, dstAddr: Long, perimeter: Long)

    private external fun sendFrameTextRectangles(handle: Long, rects: FloatArray)
    private external fun getAnnotatedImage(handle: Long, matAddr: Long)
}
