package ch.abacus.docscan.model.structure

import ch.abacus.documentscanner.model.structure.CGPoint

/**
 * The page outline found in the image (four corners, or null), and the image bytes when kept.
 */
class ScanImage {
    var perimeter: List<CGPoint>? = null
    var imageData: ByteArray? = null
}
