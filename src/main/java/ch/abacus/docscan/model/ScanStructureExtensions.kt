/*
 * Helpers on ScanStructure that gather n-grams and tags from its words, join a line's word texts,
 * pick lines around a line id, and grow the structure's frame as words are added.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.homography.isEmpty
import ch.abacus.docscan.homography.union
import ch.abacus.docscan.model.structure.ScanLine
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.docscan.model.structure.ScanWord
import kotlin.math.max
import kotlin.math.min

/**
 * Will generate the list of [ScanTag]s for this [ScanStructure] of the specified type
 * @param withType tag payload type to include
 * @return list of tags sorted by probability
 */
fun ScanStructure.tags(withType: ScanPayloadType): List<ScanTag> {
    // Tags come from every n-gram of every word; ties keep n-gram order because the sort is
    // stable.
    return ngrams()
        .flatMap { it.tags }
        .filter { it.payloadType == withType }
        .sortedByDescending { it.probability }
}

fun ScanStructure.text(line: ScanLine) = words(line).joinToString(separator = " ") { it.text }

fun ScanStructure.words(scanLine: ScanLine) = scanLine.words

fun ScanStructure.lines(lineId: String, range: ClosedRange<Int>): List<ScanLine> {
    val centerIndex = this.lines.indexOfFirst { it.guid == lineId }
    val start = min(this.lines.size - 1, max(0, range.start + centerIndex))
    val endInclusive = min(this.lines.size - 1, max(0, centerIndex + range.endInclusive))
    return this.lines.filterIndexed { index, _ -> (index in start..endInclusive) }
}

fun ScanStructure.ngrams() = words.flatMap { word -> word.ngrams }

/**
 * The first word's frame seeds an empty frame; after that the frame is the union of all added word
 * frames.
 */
fun ScanStructure.add(word: ScanWord) {
    this.words.add(word)
    if (this.frame.isEmpty()) {
        this.frame = word.frame
    }
    this.frame = this.frame.union(word.frame)
}

fun ScanStructure.strings(nGram: ScanNGram) = nGram.asPossibleStrings(this)
