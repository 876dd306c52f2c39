/*
 * Renders PDF pages into an ImageView with Android's PdfRenderer and enables or disables optional
 * previous and next buttons for the page shown. renderPdfFile must run first, because it opens the
 * renderer and the first page. showPage then replaces the single open page with the requested one.
 * onStopRenderer releases the page and the renderer once both exist.
 */
package ch.abacus.android.abaclik3.deepbox.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.widget.ImageView
import ch.abacus.android.abaclik3.base.AbaLog
import java.io.File
import java.io.IOException

class DeepBoxPdfManager {
  private val TAG: String = DeepBoxPdfManager::class.java.name
  private var currentPageNumber: Int = 0
  private var previousButton: ImageView? = null
  private var nextButton: ImageView? = null
  internal lateinit var pdfRenderer: PdfRenderer
  var pageCount: Int = 0
  lateinit var currentPage: PdfRenderer.Page

  /**
   * Returns true once the first page is shown and false on an IOException; other exceptions
   * propagate to the caller.
   */
  fun renderPdfFile(file: File, pdfImageView: ImageView, context: Context, previousButton: ImageView?, nextButton: ImageView?): Boolean {
    this.previousButton = previousButton
    this.nextButton = nextButton
    try {
      openRenderer(context, file)
      showPage(currentPageNumber,pdfImageView)
      return true
    } catch (ioException: IOException){
      AbaLog.d(this.TAG, "Exception opening document", ioException)
      return false
    }
  }

  fun onStopRenderer() {
    try {
      // Both lateinit fields are checked, so stopping before any file was opened does nothing
      // instead of throwing.
      if(this::pdfRenderer.isInitialized && this::currentPage.isInitialized) {
        closeRenderer()
      }
    } catch (ioException: IOException) {
      AbaLog.d(this.TAG, "Exception closing document", ioException)
    }
  }

  private fun openRenderer(context: Context?, file: File) {
    if(context==null){
      return
    }
    AbaLog.println("file size: ${file.length()}")
    val fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    // If building the PdfRenderer fails, the descriptor is closed here before the exception is
    // rethrown; on success the renderer keeps it.
    pdfRenderer = try {
      PdfRenderer(fileDescriptor)
    } catch (e: Exception) {
      fileDescriptor.close()
      throw e
    }
    currentPage = pdfRenderer.openPage(currentPageNumber)
  }

  @Throws(IOException::class)
  private fun closeRenderer(){
    try {
      currentPage.close()
      pdfRenderer.close()
    } catch (e: java.lang.Exception){
      e.printStackTrace()
    }
  }

  fun showPage(index: Int, pdfImageView: ImageView){
    pageCount = pdfRenderer.pageCount
    // An out-of-range index leaves the shown page as it is, although pageCount is still updated.
    if (pdfRenderer.pageCount <= index || index < 0) {
      return
    }
    // PdfRenderer allows only one open page at a time, so the current page is closed before
    // another is opened.
    currentPage.close()
    currentPage = pdfRenderer.openPage(index)
    val bitmap = Bitmap.createBitmap(
      currentPage.width,
      currentPage.height,
      Bitmap.Config.ARGB_8888
    )

    currentPage.render(
      bitmap, null, null,
      PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY
    )
    pdfImageView.setImageBitmap(bitmap)
    // Example: with 3 pages and index 2, previous is enabled and next is disabled, because 2 + 1 <
    // 3 is false.
    val pageCount = pdfRenderer.pageCount
    previousButton?.let {
      it.isEnabled = index != 0
    }
    nextButton?.let {
      it.isEnabled = index + 1 < pageCount
    }
  }
}
