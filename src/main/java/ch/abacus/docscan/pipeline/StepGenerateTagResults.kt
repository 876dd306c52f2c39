/*
 * Finalizes tagging for a page by copying each word's n-gram tags onto the word. It then rebuilds
 * the page's tagResults map with one entry per payload type, and completes synchronously.
 */
package ch.abacus.docscan.pipeline

import android.content.Context

import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.docscan.model.tags
import ch.abacus.docscan.room.scan.ScanPageRepository

import org.koin.core.KoinComponent
import org.koin.core.inject

class StepGenerateTagResults(
    scanPage: ScanPage,
    context: Context,
    sessionGuid: String,
) : BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {

    private val scanPageRepository: ScanPageRepository by inject()

    override fun main() {
        // A word's tags become the concatenation of all its n-grams' tags, so a tag shared by two
        // n-grams appears twice.
        structure.lines.forEach { scanLine ->
            scanLine.words.forEach { word ->
                word.tags = mutableListOf<ScanTag>().also { tags ->
                    word.ngrams.forEach { ngram ->
                        tags.addAll(ngram.tags)
                    }
                }.toMutableList()
            }
        }

        scanPage.tagResults = mutableMapOf()

        for (value in ScanPayloadType.values()) {
            // Entries are keyed by rawValue and sorted ascending, so the lowest-probability tag
            // comes first.
            scanPage.tagResults[value.rawValue] = scanPage.structure.tags(value).sortedBy { it.probability }
        }

        completed()
    }
}
