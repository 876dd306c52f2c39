/*
 * Extensions that resolve a ScanNGram's line id and word ids against the scan structure to read
 * its text and position. Text variants come from the matching line's words, the amount string is
 * the first of those variants, and the frame merges the word rectangles from the page's structure.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.homography.union
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.documentscanner.model.structure.CGRect

// Builds every variant of the n-gram text, joining consecutive words with and without a space.
fun ScanNGram.asPossibleStrings(structure: ScanStructure): List<String> {
    for (line in structure.lines) {
        if (line.guid == lineId) {
            val words = structure.words(line)
            var candidates: MutableList<String> = mutableListOf()

            // The list doubles with each later word, so n words give 2^(n-1) variants; for "1",
            // "250" and "00" the four are "1 250 00", "1 25000", "1250 00" and "125000".
            for ((index, wordId) in wordIds.withIndex()) {
                // Throws NoSuchElementException if a word id is not among the line's words.
                val word = words.first { it.guid == wordId }
                val w = word.text
                if (index == 0) {
                    candidates.add(w)
                }
                else {
                    val pcandidates: List<String> = candidates
                    candidates = mutableListOf()
                    for (pc in pcandidates) {
                        candidates.add("$pc $w")
                        candidates.add("$pc$w")
                    }
                }
            }
            return candidates
        }
    }
    // Reached only when no line carries this n-gram's lineId.
    throw NoSuchElementException("Collection contains no element matching the predicate.")
}

fun ScanNGram.asAmountString(structure: ScanStructure): String {
    // The first variant keeps every space, so "1 234,50" becomes "1234.50".
    return asPossibleStrings(structure).firstOrNull()!!.replace(" ", "").replace(",", ".")
}

fun ScanNGram.addTag(tag: ScanTag) {
    tags.add(tag)
}

fun ScanNGram.frame(scanPage: ScanPage): CGRect {
    // A missing line gives CGRect.zero instead of an exception.
    val line = scanPage.structure.lines.firstOrNull { it.guid == lineId } ?: return CGRect.zero
    val lineWords = wordIds.map { wordId -> line.words.firstOrNull { it.guid == wordId }!! }
    val rects = lineWords.map { it.frame }
    // Folds the word frames pairwise with union, starting from the first word's frame.
    return rects.reduce { acc, cgRect -> acc.union(cgRect) }
}
