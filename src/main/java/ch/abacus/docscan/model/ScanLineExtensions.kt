/*
 * Builds the word content of a scanned text line. Words are appended while the line's frame grows
 * to their union, and each word then receives the n-grams that start at it. For every start
 * position and every length up to the limit, an n-gram records its word guids, the line and a
 * density figure, and is attached to its first word.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.homography.isEmpty
import ch.abacus.docscan.homography.isNil
import ch.abacus.docscan.homography.union
import ch.abacus.docscan.model.structure.ScanLine
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.model.structure.ScanWord

fun ScanLine.add(word: ScanWord) {

    this.words.add(word)
    // An empty or nil frame is replaced rather than united, so the first word sets the frame.
    this.frame = if (this.frame.isEmpty() || this.frame.isNil()) word.frame
        else this.frame.union(word.frame)
}

fun ScanLine.generateNGrams(structure: ScanStructure,
                            maxNGramSize: Int) {

    val numberOfWords = this.words.size
    for (startPos in 0 until numberOfWords) {

        // Generate n-gram for all n not larger than 'maxNGramSize' and
        // w/o running beyond the end of the sentence.
        for (nmax in 1..maxNGramSize) {

            // For example, three words with maxNGramSize 2 yield [0], [0,1], [1], [1,2] and [2].
            if (startPos + nmax <= this.words.size) {
                val nGramWords = this.words.subList(startPos,
                    startPos + nmax)

                val nGramWordGuids = nGramWords.map { it.guid }
                // Density is total frame area per character: areas of 100 and 50 over 10
                // characters give 15.
                val nGramDensity = nGramWords.map {
                    it.frame.size.width * it.frame.size.height
                }.sum() / nGramWords.map { it.text.count() }.sum()

                val nGram = ScanNGram(
                    nGramWordGuids,
                    this,
                    nGramDensity
                )
                // Link this n-gram to the first word of the n-gram.
                try {
                     nGramWords.first().ngrams.add(nGram)
                } catch (e: NullPointerException) {
                    throw e
                }
            }
        }
    }
}
