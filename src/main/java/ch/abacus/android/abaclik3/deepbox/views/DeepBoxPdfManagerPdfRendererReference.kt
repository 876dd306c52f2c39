/*
 * Binds DeepBoxPdfManager.pdfRenderer to a mutable property reference for one manager instance,
 * with get and set going through the cast receiver.
 */
package ch.abacus.android.abaclik3.deepbox.views

import android.graphics.pdf.PdfRenderer
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class DeepBoxPdfManagerPdfRendererReference(manager: DeepBoxPdfManager): MutablePropertyReference0Impl(manager, DeepBoxPdfManager::class.java, "pdfRenderer", "getPdfRenderer()Landroid/graphics/pdf/PdfRenderer;", 0) {
  override fun get(): Any? = (receiver as DeepBoxPdfManager).pdfRenderer

  /**
   * A value that is not a PdfRenderer fails the cast.
   */
  override fun set(value: Any?) {
    (receiver as DeepBoxPdfManager).pdfRenderer = value as PdfRenderer
  }
}
