/*
 * Picks the amount due on a scanned page. For each line it keeps the last ngram with an amount
 * tag, then runs one combined rule over these candidates and records the result under
 * Role.amountDue before calling completed(). The rule multiplies three factors: an amount-tag
 * check, a currency check against the country of the page locale, and the sum of two total-keyword
 * variants. Both keyword variants score candidates through myProbFunction.
 */
package ch.abacus.docscan.pipeline

import android.content.Context

import ch.abacus.docscan.model.asAmountString
import ch.abacus.docscan.model.locale
import ch.abacus.docscan.model.lines
import ch.abacus.docscan.model.payloads.Role
import ch.abacus.docscan.model.payloads.ScanAmount
import ch.abacus.docscan.model.payloads.ScanKeyword
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.model.structure.ScanTag

import org.koin.core.KoinComponent

class StepTagTotals(
    scanPage: ScanPage,
    context: Context,
    sessionGuid: String
): BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {

    fun name() = "Selecting Total (ngram)"
    /**
     * Returns the highest size probability between the amount tag and any of the given total
     * keyword tags. If no keyword gives a value, it falls back to the tag's own
     * textSize.pAmountDue, and textSize must then be non-null or the !! throws.
     */
    var myProbFunction = { amountTag: ScanTag, totalKeywordTags: List<ScanTag> ->

        val amount = (amountTag.payload as? ScanAmount)?.value
        val myTotalKeywords = totalKeywordTags.mapNotNull { (it.payload as? ScanKeyword)?.keyword }
        val preProbs = totalKeywordTags.mapNotNull { amountTag.pAmountDue(it) }.maxOrNull()
            ?: amountTag.textSize!!.pAmountDue


        preProbs
    }

    override fun main() {
        val myRuleTotalsPreviousLine = Rule.tagExists(ScanKeyword.totals, 0..0, myProbFunction)
        val totalPreviousLineRule = { _: ScanNGram -> 1.0f to "total keyword line" }
        // Differs from the rule above only in the line range -1..-1 and in an extra ngram factor
        // that is always 1.0.
        val myRuleTotalsNextLine = Rule.tagExists(ScanKeyword.totals, -1..-1, myProbFunction) * Rule.ngramEvaluate("", totalPreviousLineRule)

        // Joins the words of the ngram's line with spaces and scores 1.0 when the currency fits
        // the country, otherwise 0.1. The !! throws if no line is found for the ngram.
        val myRuleIsAmountDue = Rule.tagExists(ScanAmount.any, 1.0f) * Rule.ngramEvaluate("currency") { ngram -> structure.lines(ngram.lineId, 0..0).firstOrNull()!!.words.joinToString(" ") { it.text } .let { line -> if(isCorrectCurrencyForCountry(line, scanPage.metadata.locale()?.country)) 1.0f to "correct" else 0.1f to "incorrect" } } *
                (myRuleTotalsPreviousLine + myRuleTotalsNextLine)



        // Lines without an amount-tagged ngram are dropped, so there is at most one candidate per
        // line.
        val possibleAmountNgrams = structure.lines.mapNotNull { line -> line.words.flatMap { word -> word.ngrams}.filter { it.tags.any { tag -> tag.payloadType == ScanPayloadType.amount } }.lastOrNull() }
        val possibleAmounts = possibleAmountNgrams.map { it.asAmountString(structure) }

        myRuleIsAmountDue.execute(possibleAmountNgrams, scanPage.structure, Role.amountDue)


        completed()
    }

    // Swiss documents must not mention EURO, documents from elsewhere must not mention CHF
    private fun isCorrectCurrencyForCountry(string: String, country: String?): Boolean {
        // With no country every text passes. The check is a case-sensitive substring match, so
        // "Total CHF 12.00" with country "DE" returns false.
        if(country === null) return true
        if(country == "CH") {
            if (string.contains("EURO")) return false
        } else {
            if (string.contains("CHF")) return false
        }
        return true
    }



    companion object {
        /**
         * Null when no amount tag exists. The hard cast throws if that tag's payload is not a
         * ScanAmount.
         */
        fun extractAmountString(ngram: ScanNGram) =
            ngram.tags.firstOrNull { it.payloadType == ScanPayloadType.amount }?.let { (it.payload as ScanAmount).value }

    }
}
