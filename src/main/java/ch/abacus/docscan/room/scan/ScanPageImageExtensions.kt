/*
 * Image helpers for a scan page. imageData returns bytes already held in memory, or otherwise
 * reads the whole source URI. unloadImageData drops the in-memory bytes, and validatePerimeter
 * checks that a perimeter exists with finite x values.
 */
package ch.abacus.docscan.room.scan

import android.content.Context
import android.net.Uri

import ch.abacus.docscan.model.structure.ScanImage
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.util.inputStream

import java.io.IOException
import java.io.InputStream

@Throws(IOException::class)
fun ScanPage.imageData(context: Context): ByteArray? {
    if (this.image?.imageData != null) {
        return this.image?.imageData!!
    }

    // Any failure while opening or reading the source is reported as IOException
    var stream: InputStream? = null
    // If inputStream yields null, the !! throws and is caught like any other failure; finally
    // closes any stream that was opened.
    try {
        stream = Uri.parse(this.sourceUri).inputStream(context)
        return stream!!.readBytes()
    } catch (e: Exception) {
        throw IOException("Failed to read resource")
    } finally {
        stream?.close()
    }
}

fun ScanPage.unloadImageData()  {
    this.image?.imageData = null
}

fun ScanImage.validatePerimeter() : Boolean {
    // A null perimeter returns false; an empty list returns true.
    this.perimeter?.let {perimeter ->
        perimeter.forEach { point ->
            if (point.x.isInfinite() || point.x.isNaN()) {
                return false
            }
        }
    } ?: return false

    return true
}
