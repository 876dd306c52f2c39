/*
 * Holds one text line: a random UUID string id, its frame (zero by default) and its words.
 */
package ch.abacus.docscan.model.structure

import ch.abacus.documentscanner.model.structure.CGRect
import java.util.UUID

class ScanLine(
    val guid: String = UUID.randomUUID().toString(),
    var frame: CGRect = CGRect.zero,
    var words: MutableList<ScanWord> = mutableListOf()
)
