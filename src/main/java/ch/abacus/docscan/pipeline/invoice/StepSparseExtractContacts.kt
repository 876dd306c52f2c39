/*
 * For each n-gram tagged as areaAddress, walks back up to five lines through the line graph that
 * must already be stored in lineSpatialRelationships. It then attaches a new tag holding a
 * ScanContact built from that tag's Plz payload and the collected lines.
 */
package ch.abacus.docscan.pipeline.invoice

import android.content.Context

import ch.abacus.docscan.model.ScanContact
import ch.abacus.docscan.model.frame
import ch.abacus.docscan.model.lines
import ch.abacus.docscan.model.ngrams
import ch.abacus.docscan.model.payloads.Plz
import ch.abacus.docscan.model.structure.ScanLine
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.docscan.model.structure.SpatialRelationship
import ch.abacus.docscan.pipeline.BasePipelineStep

import org.koin.core.KoinComponent

class StepSparseExtractContacts(scanPage: ScanPage, context: Context, sessionGuid: String) :
    BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {

    override fun main() {
        super.main()

        val lineGraph = scanPage.structure.lineSpatialRelationships!!
        structure
            .ngrams()
            .filter { ngram -> ngram.tags.size > 0 }
            .filter { ngram -> ngram.tags.any { it.payloadType == ScanPayloadType.areaAddress } }
            .forEach { ngram: ScanNGram ->

                // Attempt to find related lines
                var relations = listOf(SpatialRelationship.PrevJustBoth, SpatialRelationship.PrevJustLeft, SpatialRelationship.PrevJustRight)
                val relatedLines = mutableListOf<ScanLine>()
                // Starts from the first line with the n-gram's lineId, and the !! throws if there
                // is none.
                var currentLine = structure.lines(ngram.lineId, 0..0).firstOrNull()!!

                // At most five predecessors are collected. return@repeat only skips the current
                // iteration, so after a miss the remaining iterations repeat the same failed
                // lookup and add nothing.
                repeat(5) {
                    val precedingLine = lineGraph.children(currentLine, relations).firstOrNull()
                    if (precedingLine != null) {
                        val precedingRelation = lineGraph.edge(currentLine, precedingLine)
                        // After a left-justified or right-justified step, later steps accept only
                        // both-justified or that same side, so the chain cannot switch sides. A
                        // PrevJustBoth step leaves the accepted set unchanged.
                        if (precedingRelation == SpatialRelationship.PrevJustLeft) {
                            relations = listOf(SpatialRelationship.PrevJustBoth, SpatialRelationship.PrevJustLeft)
                        }
                        if (precedingRelation == SpatialRelationship.PrevJustRight) {
                            relations = listOf(SpatialRelationship.PrevJustBoth, SpatialRelationship.PrevJustRight)
                        }
                        relatedLines.add(precedingLine)
                        currentLine = precedingLine
                    } else {
                        return@repeat
                    }
                }

                // Lines were gathered nearest first, so reversing puts the furthest predecessor
                // first.
                relatedLines.reverse()

                val address = ngram.tags.firstOrNull { it.payloadType == ScanPayloadType.areaAddress }!!
                // The cast assumes every areaAddress payload is a Plz and throws
                // ClassCastException otherwise.
                val plz = address.payload as Plz
                val contact = ScanContact(plz, relatedLines.toList())
                val contactTag = ScanTag(1.0f, contact, null, ngram, ngram.frame(scanPage))
                // The filters have already produced a separate list, so adding a tag here does not
                // change which n-grams are visited.
                ngram.tags.add(contactTag)
            }

        completed()
    }
}
