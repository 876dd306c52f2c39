/*
 * Collects the data for one scanned page and packs it into a zip named after the page id under
 * filesDir/jsons. That data is the page image, the analysis request, response and status code, the
 * backend JSON, a comment and device details. inputStreamForFile maps each fixed entry name to a
 * stream over the matching bytes, or to null. generateZipFile walks the names in a fixed order and
 * writes an entry only when a stream exists. The companion builds the product name and platform
 * strings that SDDebugDeviceInfo reads when it is constructed.
 */
package ch.abacus.docscan.shallowdb

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import ch.abacus.docscan.model.structure.ScanPage
import com.google.gson.Gson
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class SDDebugInfo(context: Context, var scanPage: ScanPage, var screenshotImage: Bitmap? = null, var analyseRequestJSON: String? = null, var analyseResponseJSON: String? = null, var analyseResponseCode: Int? = null, var backendJSON: String? = null, var comment: String? = null, var deviceInfo: SDDebugDeviceInfo = SDDebugDeviceInfo(context), var filesDir: File = context.filesDir) {
    var deviceInformation: SDDebugDeviceInfo? = null

    companion object {
        /**
         * A labelRes of 0 means the application label is not a string resource, so the
         * non-localized label is used instead of a resource lookup.
         */
        fun productName(context: Context): String {
            val applicationInfo = context.applicationInfo
            val stringId = applicationInfo.labelRes
            val name = if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(stringId)
            return "$name/0.1.23"
        }

        /**
         * Built again on every access from the Build fields, as Android-<SDK>-<model>/<release>.
         */
        val platform: String
            get() = "Android-${Build.VERSION.SDK}-${Build.MODEL}/${Build.VERSION.RELEASE}"
    }

    fun inputStreamForFile(fileName: String): InputStream? {
        return when (fileName) {
            "ScannerImage.jpg" -> scanPage.image?.imageData?.let { ByteArrayInputStream(it) }
            "Screenshot.jpg" -> null
            "AnalyseRequest.json" -> analyseRequestJSON?.let { ByteArrayInputStream(it.toByteArray()) }
            "AnalyseResponse.json" -> analyseResponseJSON?.let { ByteArrayInputStream(it.toByteArray()) }
            "AnalyseResponseCode.txt" -> analyseResponseCode?.let { ByteArrayInputStream(it.toString().toByteArray()) }
            "Backend.json" -> backendJSON?.let { ByteArrayInputStream(it.toByteArray()) }
            "Comment.txt" -> comment?.let { ByteArrayInputStream(it.toByteArray()) }
            "Device.json" -> ByteArrayInputStream(Gson().toJson(deviceInfo).toByteArray())
            else -> null
        }
    }

    @Throws(IOException::class)
    fun generateZipFile(): String {
        val fileList = listOf(
                "ScannerImage.jpg", "Screenshot.jpg", "AnalyseRequest.json", "AnalyseResponse.json", "AnalyseResponseCode.txt", "Backend.json", "Comment.txt", "Device.json"
        )

        // Create a directory in filesDir name jsons if not exists
        val directory = File(filesDir, "jsons")
        if (!directory.exists()) {
            directory.mkdir()
        }

        // FileOutputStream replaces any zip left from an earlier call for the same page id.
        val zipFile = File(directory, "${scanPage.id}.zip")
        // use closes the zip stream before the path is returned, which writes the zip's central
        // directory; without the close the file would not be a complete archive.
        ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile))).use { out ->
            val buffer = ByteArray(1024)
            for (fileName in fileList) {
                // A null stream skips that name, so a page without, say, a comment has no
                // Comment.txt entry.
                inputStreamForFile(fileName)?.use { fi ->
                    BufferedInputStream(fi).use { origin ->
                        out.putNextEntry(ZipEntry(fileName))
                        var count: Int
                        // read returns -1 at the end of input, and only count bytes are written
                        // because the last chunk is usually short: 2500 bytes are copied as 1024,
                        // 1024 and 452.
                        while (origin.read(buffer).also { count = it } != -1) {
                            out.write(buffer, 0, count)
                        }
                    }
                }
            }
        }


        // return zip file path
        return zipFile.path
    }
}
