/*
 * Groups word ids from one line under its own random id, storing the line's guid rather than the
 * line, plus a per-character pixel size, tags and an optional text size.
 */
package ch.abacus.docscan.model.structure

import java.util.UUID

class ScanNGram(
    wordIds: List<String>,
    line: ScanLine,
    val pixelsPerCharacter: Float) {
    val guid: String = UUID.randomUUID().toString()
    var wordIds: MutableList<String> = mutableListOf()
    val lineId: String = line.guid
    var tags: MutableList<ScanTag> = mutableListOf()

    var textSize: ScanTextSize? = null

    init {
        // Copies the ids into a new mutable list, so the caller's list is not shared.
        this.wordIds = wordIds.toMutableList()
    }
}
