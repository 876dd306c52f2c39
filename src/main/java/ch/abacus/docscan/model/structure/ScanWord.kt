/*
 * One recognized word with frame and text; its tags and n-grams start empty and confidence stays
 * null until set.
 */
package ch.abacus.docscan.model.structure

import ch.abacus.documentscanner.model.structure.CGRect
import java.util.UUID

class ScanWord(val guid: String = UUID.randomUUID().toString(),
               val frame: CGRect = CGRect.zero,
               val text: String) {

    var tags: List<ScanTag> = mutableListOf()
    var angle_offset: Float = 0f
    var confidence: Double? = null
    var ngrams: MutableList<ScanNGram> = mutableListOf()

}
