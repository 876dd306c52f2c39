/*
 * Exposes DeepBoxPdfManager.currentPage as a mutable property reference bound to one manager,
 * reading and writing the field through the stored receiver.
 */
package ch.abacus.android.abaclik3.deepbox.views

import android.graphics.pdf.PdfRenderer
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class DeepBoxPdfManagerCurrentPageReference(manager: DeepBoxPdfManager): MutablePropertyReference0Impl(manager, DeepBoxPdfManager::class.java, "currentPage", "getCurrentPage()Landroid/graphics/pdf/PdfRenderer\$Page;", 0) {
  override fun get(): Any? = (receiver as DeepBoxPdfManager).currentPage

  /**
   * Set needs a PdfRenderer.Page, and any other value fails the cast.
   */
  override fun set(value: Any?) {
    (receiver as DeepBoxPdfManager).currentPage = value as PdfRenderer.Page
  }
}
