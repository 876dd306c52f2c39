/*
 * Picks the amount due on sparse pages. From each root of the TabLeftOf line relationships it
 * takes the last amount n-gram. It then runs a rule that multiplies an amount-tag check by a
 * total-keyword check over the line and the lines linked to it by TabLeftOf, and records matches
 * under Role.amountDue. Keyword scores come from pAmountDue, with text size as the fallback.
 */
package ch.abacus.docscan.pipeline.invoice

import android.content.Context

import ch.abacus.docscan.model.payloads.Role
import ch.abacus.docscan.model.payloads.ScanAmount
import ch.abacus.docscan.model.payloads.ScanKeyword
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.docscan.model.structure.SpatialRelationship
import ch.abacus.docscan.pipeline.BasePipelineStep
import ch.abacus.docscan.pipeline.Rule
import ch.abacus.docscan.pipeline.any
import ch.abacus.docscan.pipeline.pAmountDue
import ch.abacus.docscan.pipeline.totals

import org.koin.core.KoinComponent

class StepTagSparseTotals(scanPage: ScanPage,
                          context: Context,
                          sessionGuid: String) : BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {

    fun name() = "Selecting Total (sparse)"

    /**
     * Takes the highest non-null pAmountDue over the found keyword tags. With no keywords, or only
     * null scores, it falls back to the amount's text size, whose !! throws if that size is null.
     */
    var myProbFunction = { amountTag: ScanTag, totalKeywordTags: List<ScanTag> ->

        (amountTag.payload as? ScanAmount)?.value
        totalKeywordTags.mapNotNull { (it.payload as? ScanKeyword)?.keyword }

        // Best keyword-based probability, falling back to the text size estimate
        val weightedScores = totalKeywordTags
            .mapNotNull { amountTag.pAmountDue(it) }
            .maxOrNull()

        weightedScores ?: amountTag.textSize!!.pAmountDue
    }

    override fun main() {

        val near = Rule.tagExists(descriptor = ScanKeyword.totals,
            lineSelector = { line -> structure.linesToLeftInclusive(line) },
            probabilityFunction = myProbFunction)
        val amountRE = Rule.tagExists(ScanAmount.any, 1.0f)
        val rule = amountRE * near

        val roots = structure.lineSpatialRelationships!!
            .rootNodes(SpatialRelationship.TabLeftOf)
            .map {
                // An exception while reading a root's n-grams counts as no amount for that root
                // instead of aborting the step.
                try {
                    it.words.flatMap { it.ngrams }
                        .filter { it.tags.firstOrNull { it.payloadType == ScanPayloadType.amount } != null }
                } catch (e: Exception) {
                    print(e.stackTrace)
                    emptyList<ScanNGram>()

                }
            }
            .mapNotNull { it.lastOrNull() }

        rule.execute(roots, scanPage.structure, role = Role.amountDue)
        completed()
    }

    companion object {
        /**
         * Extracts the amount as a String
         * from the nGram if available.
         */
        fun extractAmountString(ngram: ScanNGram): String? {
            val amountTag = ngram.tags.firstOrNull{it.payloadType == ScanPayloadType.amount}

            // Assumes an amount-typed tag holds a ScanAmount, otherwise the cast throws; returns
            // null when the n-gram has no amount tag.
            return amountTag?.let { (it.payload as ScanAmount).value }

        }
    }


}
