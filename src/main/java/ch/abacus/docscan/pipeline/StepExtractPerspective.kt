/*
 * Gives the page image a four-corner perimeter. PDF sources and pages that already have one finish
 * at once; otherwise the injected homography extractor detects one from the bitmap through a
 * callback. Every success path ends in the overridden completed(), which keeps a perimeter that
 * validates and otherwise substitutes the full bitmap bounds.
 */
package ch.abacus.docscan.pipeline

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import ch.abacus.docscan.homography.HomographyExtractor
import ch.abacus.docscan.model.structure.ScanImage
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.room.scan.validatePerimeter
import ch.abacus.docscan.util.BitmapCache
import ch.abacus.docscan.util.bitmap
import ch.abacus.docscan.util.isPdf
import ch.abacus.documentscanner.model.structure.CGPoint
import org.koin.core.KoinComponent
import org.koin.core.inject

class StepExtractPerspective(scanPage: ScanPage, context: Context, sessionGuid: String) : BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {
    var bitmap: Bitmap? = null

    private val homographyExtractor: HomographyExtractor by inject()

    override fun main() {
        super.main()

        try {
            // Loaded before the early returns because the completed() fallback dereferences this
            // field; a null result throws and goes to failed().
            bitmap = scanPage.bitmap(context, null, null)!!

            // Check if the scan page is a pdf
            if (Uri.parse(scanPage.sourceUri).isPdf()) {
                completed()
                return
            }

            // Check if there is already a perspective detected
            if (scanPage.image?.perimeter != null) {
                completed()
                return
            }

            // Calculate perspective
            homographyExtractor.homographyForBitmap(bitmap!!) { perimeter ->
                scanPage.image = scanPage.image ?: ScanImage()
                scanPage.image?.perimeter = perimeter
                BitmapCache.memoryCache.remove(scanPage.id)

                completed()
            }
        } catch (e: Exception) {
            failed(e)
        }
    }

    override fun completed() {
        // Only an explicit false from validatePerimeter() triggers the fallback; a null result is
        // kept.
        if (scanPage.image?.perimeter != null && scanPage.image?.validatePerimeter() != false) {
            super.completed()
            return
        }

        // Fallback to 100% perimeter
        scanPage.image = scanPage.image ?: ScanImage()
        // Corners run clockwise from top-left: a 1000x1400 bitmap gives (0,0), (1000,0),
        // (1000,1400), (0,1400).
        scanPage.image?.perimeter = listOf(
            CGPoint(0, 0),
            CGPoint(bitmap!!.width, 0),
            CGPoint(bitmap!!.width, bitmap!!.height),
            CGPoint(0, bitmap!!.height)
        )

        super.completed()
    }
}
