/*
 * Groups recognized text lines under one frame, with a random guid per instance.
 */
package ch.abacus.docscan.model.structure

import ch.abacus.documentscanner.model.structure.CGRect
import java.util.UUID

class ScanTextBlock {

    val guid: String = UUID.randomUUID().toString()
    var frame: CGRect = CGRect.zero
    var text: List<String> = mutableListOf()

}
