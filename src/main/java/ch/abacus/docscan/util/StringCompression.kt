/*
 * Compresses strings to GZIP bytes and back, with I/O failures during the copy surfacing as
 * AssertionError.
 */
package ch.abacus.docscan.util

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

fun String.compress(): ByteArray {
    val outputStream = ByteArrayOutputStream()
    try {
        GZIPOutputStream(outputStream).run {
            // Kotlin encodes as UTF-8 here, which matches the decoding in decompress.
            write(toByteArray())
            // Closing writes the GZIP trailer, which must happen before the bytes are read out
            // below.
            close()
        }
    } catch (e: IOException) {
        throw AssertionError(e)
    }
    return outputStream.toByteArray()
}

fun ByteArray.decompress(): String {
    // Built outside the try, so non-GZIP input throws its IOException to the caller unwrapped.
    val inputStream = GZIPInputStream(ByteArrayInputStream(this))
    val output = ByteArrayOutputStream()
    try {
        val buffer = ByteArray(8192)
        var len: Int = inputStream.read(buffer)
        while (len > 0) {
            output.write(buffer, 0, len)
            len = inputStream.read(buffer)
        }
        return String(output.toByteArray(), Charsets.UTF_8)
    } catch (e: IOException) {
        throw AssertionError(e)
    }
}
