/*
 * Adds Uri helpers to guess a MIME type from the URL's file extension and to open content through
 * the ContentResolver. A URI with no authority gets null or false without touching the resolver.
 * hasContent() opens a stream only as a probe and closes it straight away.
 */
package ch.abacus.docscan.util

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap

import java.io.IOException
import java.io.InputStream

val Uri.mimeType: String?
    get() {
        val extension: String = MimeTypeMap.getFileExtensionFromUrl(toString())
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }

/**
 * A URI with no known MIME type counts as not a PDF.
 */
fun Uri.isPdf(): Boolean = mimeType?.contains("pdf") ?: false

/**
 * An IOException is printed and turns into a null stream.
 */
fun Uri.inputStream(context: Context): InputStream? {
    if (authority == null) {
        return null
    }
    var inputStream: InputStream? = null
    try {
        inputStream = context.contentResolver.openInputStream(this)
    } catch (ex: IOException) {
        ex.printStackTrace()
    }
    return inputStream
}
/**
 * Behaves the same as inputStream().
 */
fun Uri.tmpfile(context: Context): InputStream? {
    if (authority == null) {
        return null
    }
    var inputStream: InputStream? = null
    try {
        inputStream = context.contentResolver.openInputStream(this)
    } catch (ex: IOException) {
        ex.printStackTrace()
    }
    return inputStream
}

fun Uri.hasContent(context: Context): Boolean {
    if (authority == null) {
        return false
    }
    // Stays true even if the resolver returns null instead of throwing.
    var hasContent = true
    var inputStream: InputStream? = null
    try {
        inputStream = context.contentResolver.openInputStream(this)
    } catch (ex: IOException) {
        hasContent = false
        ex.printStackTrace()
        return hasContent
    }
    inputStream?.close()
    return hasContent
}
