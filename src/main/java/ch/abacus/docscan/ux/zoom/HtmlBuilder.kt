package ch.abacus.docscan.ux.zoom

import ch.abacus.docscan.model.structure.ScanLine
import ch.abacus.docscan.model.structure.ScanWord

// Groups the words of a line so that each tagged n-gram forms one group.
fun ScanLine.taggedWords(): List<List<ScanWord>> {
    var lines: MutableList<List<ScanWord>> = mutableListOf()
    var line: MutableList<ScanWord> = mutableListOf()
    var remainingTaggedWords = 0
    for (word: ScanWord in this.words) {
        if (remainingTaggedWords == 0) {
            if (line.size > 0) {
                lines.add(line.toList())
                line.clear()
            }
            // The first tag's nGramLength on a group's first word sets the group size, and
            // untagged words stand alone. For example, A(length 3),B,C,D gives [[A,B,C],[D]].
            remainingTaggedWords = word.tags.firstOrNull()?.nGramLength ?: 1
        }

        line.add(word)
        remainingTaggedWords--
    }
    // Flushes the last group, which may be shorter than its nGramLength.
    if (line.size > 0) {
        lines.add(line.toList())
    }
    return lines
}
