/*
 * Turns stored scan page bytes into bitmaps. PDF bytes render only their first page at a given
 * width on a white background. Image bytes are decoded, downscaled to fit 2048 pixels when larger,
 * rotated by their EXIF orientation and, when an extractor and corners are given,
 * perspective-corrected. ScanPage.bitmap chooses the path by content type and caches each result
 * in BitmapCache under the page id plus the corner coordinates, so the same page with other
 * corners is rendered anew.
 */
package ch.abacus.docscan.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor

import androidx.exifinterface.media.ExifInterface

import ch.abacus.docscan.homography.HomographyExtractor
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.room.scan.imageData
import ch.abacus.docscan.ux.main.DataTypeId
import ch.abacus.documentscanner.model.structure.CGPoint

import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException

fun ByteArray.pdfToBitmap(scaleToWidth: Int): Bitmap? {
    // PdfRenderer needs a seekable descriptor, so the data goes through a temporary file
    val pdfDescriptor = { data: ByteArray ->
        val file = File.createTempFile("scan", ".pdf")
        file.writeBytes(data)
        val descriptor: ParcelFileDescriptor? =
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        file.delete()
        descriptor
    }
    // An IOException while writing the temporary file or opening its descriptor yields null
    // instead of propagating.
    val descriptor = try {
        pdfDescriptor(this) ?: return null
    } catch (e: IOException) {
        return null
    }
    with(descriptor) {
        // If the renderer cannot be built, nothing else will close the descriptor, so it is closed
        // here before the error is rethrown.
        val pdfRenderer = try {
            PdfRenderer(this)
        } catch (e: Exception) {
            close()
            throw e
        }

        try {
            pdfRenderer.openPage(0)?.run {
                try {
                    // Height keeps the page's aspect ratio, multiplying before the integer
                    // division; a 612x792 page at width 1000 gives 792*1000/612 = 1294.
                    val scaleToHeight = height * scaleToWidth / width
                    val bitmap = Bitmap.createBitmap(
                        scaleToWidth, scaleToHeight,
                        Bitmap.Config.ARGB_8888
                    )
                    // set solid background
                    val canvas = Canvas(bitmap)
                    // The fill comes before render, so transparent areas of the page end up white
                    // in the result.
                    canvas.drawColor(Color.WHITE)
                    canvas.drawBitmap(bitmap, 0f, 0f, null)

                    render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    return bitmap
                } finally {
                    // The page is closed even when rendering throws, and before the renderer is
                    // closed in the outer finally.
                    close()
                }
            }
        } finally {
            pdfRenderer.close()
        }
    }
    return null
}

fun ByteArray.imgToBitmap(
    homographyExtractor: HomographyExtractor?,
    scanCorners: List<CGPoint>?,
    context: Context
): Bitmap? {
    // The stream is read only for EXIF; the decoder reads the array directly.
    val stream = ByteArrayInputStream(this)
    val opt = BitmapFactory.Options()
    opt.inScaled = false
    opt.inJustDecodeBounds = false
    // short but without any visible difference
    opt.inPreferredConfig = Bitmap.Config.RGB_565
    opt.inDither = true

    // Undecodable bytes throw here; ScanPage.bitmap turns that into null.
    val image = BitmapFactory.decodeByteArray(this, 0, size, opt)!!
    val rotation = ExifInterface(stream).rotationDegrees
    val matrix = Matrix()
    matrix.postRotate(rotation.toFloat())
    // Downscaling happens before rotation, so the rotation matrix works on the smaller bitmap.
    val unwrapped = if (image.width > 2048 || image.height > 2048) {
        val resizedBitmap = resize(image, 2048, 2048)
        Bitmap.createBitmap(
            resizedBitmap, 0, 0, resizedBitmap.width, resizedBitmap.height,
            matrix, false
        )
    } else {
        Bitmap.createBitmap(
            image, 0, 0, image.width, image.height,
            matrix, false
        )
    }
    if (homographyExtractor != null && scanCorners != null) {
        val bitmap = homographyExtractor.correctPerspective(
            unwrapped,
            scanCorners
        )
        // If correction yields nothing, the rotated but uncorrected bitmap is returned.
        return bitmap ?: unwrapped
    }
    return unwrapped
}

/**
 * Fits the image inside the box while keeping its ratio, e.g. 4000x3000 into 2048x2048 gives
 * 2048x1536 and 3000x4000 gives 1536x2048; a non-positive limit returns the input unchanged.
 */
private fun resize(image: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
    var resizedImage = image
    if (maxHeight > 0 && maxWidth > 0) {
        val width = image.width
        val height = image.height
        val ratioBitmap = width.toFloat() / height.toFloat()
        val ratioMax = maxWidth.toFloat() / maxHeight.toFloat()

        var finalWidth = maxWidth
        var finalHeight = maxHeight
        if (ratioMax > ratioBitmap) {
            finalWidth = (maxHeight.toFloat() * ratioBitmap).toInt()
        } else {
            finalHeight = (maxWidth.toFloat() / ratioBitmap).toInt()
        }
        resizedImage = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true)
        return resizedImage
    } else {
        return resizedImage
    }
}

fun ScanPage.bitmap(context: Context, homographyExtractor: HomographyExtractor?, scanCorners: List<CGPoint>?): Bitmap? {
    try {
        // The key is the id followed by each corner as x,y joined by colons; without corners it is
        // the bare id.
        val key = "${id}${
            scanCorners?.map { "${it.x},${it.y}" }?.joinToString(":") ?: ""
        }"
        val bmp = BitmapCache.memoryCache[key]
        if (bmp != null) {
            return bmp
        }

        val image = imageData(context)!!
        // The PDF path ignores the extractor and corners but is still cached under the
        // corner-based key.
        val bitmap = if (image.contentType() == DataTypeId.idPdf) {
            image.pdfToBitmap(1000)
        } else {
            image.imgToBitmap(
                homographyExtractor,
                scanCorners,
                context
            )
        }
        BitmapCache.memoryCache.put(key, bitmap)
        return bitmap
    } catch (ex: Exception) {
        return null
    }
}
