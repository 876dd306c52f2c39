/*
 * Copies a stream into a new file with a random UUID name and a .pdf or .jpg extension under
 * filesDir, and returns that file, or null when the stream is null.
 */
package ch.abacus.docscan.util

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID

fun Context.createTempFile(stream: InputStream?, isPdf: Boolean) : File? {
    if (stream != null) {
        // The copy reads the stream in chunks of 8 KiB.
        val buffer = ByteArray(8 * 1024)
        fun fileFor(isPdf: Boolean): File {
            return if (isPdf)
                File(filesDir, "${UUID.randomUUID()}.pdf")
            else {
                File(filesDir, "${UUID.randomUUID()}.jpg")
            }
        }

        val file = fileFor(isPdf)
        // The file is only deleted when the JVM exits normally, so it stays in place while the app
        // is running.
        file.deleteOnExit()
        val output: OutputStream = FileOutputStream(file)
        try {
            var bytesRead = stream.read(buffer)
            while (bytesRead != -1) {
                // Only bytesRead bytes are written, because the last read can fill the buffer only
                // partly.
                output.write(buffer, 0, bytesRead)
                bytesRead = stream.read(buffer)
            }
            output.flush()
        } finally {
            // An error on close is only printed and the file is still returned. The input stream
            // is not closed here, so the caller keeps ownership of it.
            try {
                output.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return file
    }
    return null
}
