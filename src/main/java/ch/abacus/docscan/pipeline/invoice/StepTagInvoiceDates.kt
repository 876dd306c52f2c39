/*
 * Tags the invoicing date on a page. From each root of the TabLeftOf line relationships it picks
 * at most one date n-gram. It then runs a rule that multiplies a date-tag check by a nearby
 * issue-date keyword check, and records matches under Role.invoicingDate. The keyword check looks
 * at the lines chosen by linesAboveAndToLeftInclusive.
 */
package ch.abacus.docscan.pipeline.invoice

import android.content.Context

import ch.abacus.docscan.model.payloads.Role
import ch.abacus.docscan.model.payloads.ScanDate
import ch.abacus.docscan.model.payloads.ScanKeyword
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.docscan.model.structure.SpatialRelationship
import ch.abacus.docscan.pipeline.BasePipelineStep
import ch.abacus.docscan.pipeline.Rule
import ch.abacus.docscan.pipeline.any
import ch.abacus.docscan.pipeline.issueDates

import org.koin.core.KoinComponent

class StepTagInvoiceDates(scanPage: ScanPage, context: Context, sessionGuid: String) :
    BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {

    /**
     * Ignores the candidate tag and scores 1 when any issue-date keyword tag was found in the
     * selected lines, 0 otherwise.
     */
    private var dateProbFunction = { _: ScanTag, dateKeywordTags: List<ScanTag> ->
        if (dateKeywordTags.isNotEmpty()) 1.0f else 0.0f
    }

    override fun main() {
        val near = Rule.tagExists(
            descriptor = ScanKeyword.issueDates,
            lineSelector = { line -> structure.linesAboveAndToLeftInclusive(line) },
            probabilityFunction = dateProbFunction
        )
        val dateRe = Rule.tagExists(ScanDate.any, 1.0f)
        val rule = dateRe * near

        // Per root line, only a single unambiguous date n-gram is considered
        val roots = structure.lineSpatialRelationships!!
            .rootNodes(SpatialRelationship.TabLeftOf)
            .mapNotNull {
                it.words.flatMap { it.ngrams }.let {
                    // Keeps only n-grams that carry a date-typed tag, so a root line whose dates
                    // fall in two n-grams yields two entries and is dropped below.
                    it.filter { it.tags.firstOrNull { it.payloadType == ScanPayloadType.date } != null }
                        .let { onlyDates ->
                            if (onlyDates.size == 1) onlyDates.lastOrNull {
                                it.tags.firstOrNull { it.payloadType == ScanPayloadType.date } != null }
                            else null
                        }
                }
            }
        rule.execute(roots, scanPage.structure, role = Role.invoicingDate)
        completed()
    }

}
