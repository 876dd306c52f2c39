/*
 * Builds n-grams for every line of the page structure. It averages their pixels-per-character over
 * the page and labels each n-gram small, medium or large by its ratio to that average.
 */
package ch.abacus.docscan.pipeline

import android.content.Context
import ch.abacus.docscan.model.generateNGrams
import ch.abacus.docscan.model.ngrams
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanTextSize
import org.koin.core.KoinComponent

class StepExtractNGrams(scanPage: ScanPage, context: Context, sessionGuid: String) : BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {
    override fun main() {
        // Generate NGrams from lines
        for (line in structure.lines) {
            line.generateNGrams(structure, 4)
        }

        val nGrams = scanPage.structure.ngrams()

        // Extract overall average text size
        if (nGrams.isNotEmpty()) {
            scanPage.structure.averagePixelsPerCharacter = nGrams.map { nGram -> nGram.pixelsPerCharacter }.sum() / nGrams.size
        }

        // Determine small/medium/large
        for (nGram in nGrams) {
            val factor = (nGram.pixelsPerCharacter / structure.averagePixelsPerCharacter).toDouble()

            // For example, with an average of 10 and an n-gram at 15, the factor is 1.5, which
            // fails the 1.2 test and lands in medium.
            nGram.textSize = if (factor <= 1.2) {
                ScanTextSize.small
            } else if (factor <= 1.8) {
                ScanTextSize.medium
            } else {
                ScanTextSize.large
            }
        }

        super.completed()
    }
}
