/*
 * Copies an image from a source content URI into a new media-store image row, then stores a small
 * thumbnail for it. insertImage inserts a row with title and date metadata and streams the source
 * bytes into it. It then reads back the system's mini thumbnail for that row and passes it to
 * storeThumbnail, which scales it to 50 by 50 and inserts it as a micro thumbnail. If any step
 * fails after the row exists, the row is deleted. The method returns the new row's URI string, or
 * null on failure.
 */
package ch.abacus.docscan.util

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.provider.MediaStore
import java.io.IOException


object CapturePhotoUtils {


    fun insertImage(cr: ContentResolver,
                    uri: Uri,
                    title: String?,
                    description: String?): String? {
        val values = ContentValues()

        values.put(MediaStore.Images.Media.TITLE, title)
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title)
        values.put(MediaStore.Images.Media.DESCRIPTION, description)
        // The MIME type is always image/jpeg, whatever the source format is.
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        // DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())

        var url: Uri? = null
        var stringUrl: String? = null /* value to be returned */

        try
        {
            // A null result means the row was not created; the throw below reaches the outer
            // catch, which returns null.
            url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

            if (url == null)
            {
                throw Exception()
            }

            try
            {
                val imageOut = cr.openOutputStream(url!!)
                if (imageOut == null)
                {
                    throw Exception()
                }
                // If the input cannot be opened, the output stream that is already open is closed
                // before the exception is rethrown, and the inner catch then removes the row.
                val imageIn = try {
                    cr.openInputStream(uri)
                } catch (e: Exception) {
                    imageOut.close()
                    throw e
                }

                if (imageIn == null)
                {
                    imageOut.close()
                    throw Exception()
                }

                // The finally block closes both streams whether or not the copy succeeds.
                try {
                    imageIn.copyTo(imageOut)
                } finally {
                    imageIn.close()
                    imageOut.close()
                }

                // The row id comes from the last segment of the new URI and links the thumbnail to
                // this image.
                val id = ContentUris.parseId(url!!)

                // Capture the thumbnail from the bitmap buffer
                val bmThumbnail = MediaStore.Images.Thumbnails.getThumbnail(
                        cr,
                        id,
                        MediaStore.Images.Thumbnails.MINI_KIND,
                        null)

                storeThumbnail(cr, bmThumbnail, id, 50f, 50f,
                        MediaStore.Images.Thumbnails.MICRO_KIND)

            }
            catch (ex: Exception)
            {
                // Remove the incomplete entry again
                if (url != null)
                {
                    // Deleting the row ensures that a failed copy or thumbnail step leaves no
                    // partial entry, and clearing url makes the method return null.
                    cr.delete(url, null, null)
                    url = null
                }
            }

        }
        catch (e: Exception)
        {
            url = null
        }

        if (url != null)
        {
            stringUrl = url.toString()
        }

        return stringUrl
    }


    /**
     * Scales the source bitmap, inserts a thumbnail row for image id and writes the scaled bitmap
     * into it as JPEG.
     */
    private fun storeThumbnail(
            cr: ContentResolver,
            source: Bitmap,
            id: Long,
            width: Float,
            height: Float,
            kind: Int): Bitmap? {

        // Create the matrix to scale it
        val matrix = Matrix()

        // A 512 by 384 source gives scaleX = 50/512 ≈ 0.098 and scaleY = 50/384 ≈ 0.130, so the
        // result is about 50 by 50 whatever the aspect ratio.
        val scaleX = width / source.width
        val scaleY = height / source.height

        matrix.setScale(scaleX, scaleY)

        // Recreate the bitmap
        var thumb: Bitmap? = Bitmap.createBitmap(source, 0, 0,
                source.width,
                source.height, matrix,
                true)

        // Insert it into the database
        val internalValues = ContentValues(4)

        internalValues.put(MediaStore.Images.Thumbnails.KIND, kind)
        internalValues.put(MediaStore.Images.Thumbnails.IMAGE_ID, id.toInt())

        internalValues.put(MediaStore.Images.Thumbnails.HEIGHT, thumb!!.height)
        internalValues.put(MediaStore.Images.Thumbnails.WIDTH, thumb.width)

        val uri = cr.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, internalValues)

        try
        {
            val thumbOut = cr.openOutputStream(uri!!)

            thumb.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut)

            thumbOut!!.close()
        }
        catch (ex: IOException)
        {
            // After an IOException the method returns null, but the thumbnail row inserted above
            // is kept.
            thumb = null
        }

        return thumb
    }
}
