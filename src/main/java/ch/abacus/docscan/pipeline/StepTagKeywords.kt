/*
 * Tags every n-gram of a scanned page in two passes: first with dictionary keywords found by fuzzy
 * spell lookup, then with parsed payloads such as amounts, card numbers, VAT codes, postal codes,
 * ESR codes, times and dates. spellMatches normalises text and queries the shared Symspell
 * instance, matchNGram keeps the best acceptable suggestion, and main maps that suggestion to
 * keywords through KeywordSet. Keywords of class eft or card also mark the page as an electronic
 * transaction. Every tag is added with confidence 1.
 */
package ch.abacus.docscan.pipeline

import android.content.Context

import ch.abacus.docscan.logic.sqlite.KeywordSet
import ch.abacus.docscan.model.Plz
import ch.abacus.docscan.model.ScanAmount
import ch.abacus.docscan.model.ScanCardNumber
import ch.abacus.docscan.model.ScanDate
import ch.abacus.docscan.model.ScanEsrCode
import ch.abacus.docscan.model.ScanResultVatCode
import ch.abacus.docscan.model.ScanTime
import ch.abacus.docscan.model.addTag
import ch.abacus.docscan.model.frame
import ch.abacus.docscan.model.ngrams
import ch.abacus.docscan.model.strings
import ch.abacus.docscan.model.payloads.ScanTagPayload
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.docscan.symspell.Symspell

import java.io.IOException
import java.util.Locale

import org.koin.core.KoinComponent

class StepTagKeywords(
    scanPage: ScanPage,
    context: Context,
    sessionGuid: String,
) : BasePipelineStep(scanPage, context, sessionGuid),
    KoinComponent {
    fun spellMatches(text: String): List<SpellMatch> {
        val symspell = Symspell.instance
        // Empty input returns before any lookup; otherwise the text is uppercased with the default
        // locale and stripped of leading and trailing non-letters, so "total:" is looked up as
        // "TOTAL".
        if (text.isEmpty()) return emptyList()
        val uctext = text.uppercase(Locale.getDefault())
        val stripped = uctext.stripNonAlpha()
        val res = symspell.lookUp(stripped)
        // One SpellMatch per suggestion index, each keeping the unmodified input as orig.
        return (0 until symspell.numberOfResults(res)).map { idx -> SpellMatch.from(text, res, idx) }
    }

    fun matchNGram(nGram: ScanNGram, structure: ScanStructure): SpellMatch? {
        // For each string of the n-gram, suggestions whose distance exceeds the allowance for the
        // suggested word are dropped and the highest score is kept; the best of these per-word
        // winners is returned, or null when no word has an acceptable suggestion, with ties
        // keeping the first found.
        val bestMatch = structure.strings(nGram).mapNotNull { word ->
            spellMatches(
                word,
            ).filter { match -> match.text.allowableDistance >= match.dist }
                .maxByOrNull { match -> match.score }
        }
        return bestMatch.maxByOrNull { match -> match.score }
    }

    @Throws(IOException::class)
    override fun main() {
        super.main()
        val keywordSet = KeywordSet.getInstance(context)
        // First pass: one tag per keyword mapped from the match, all carrying the suggested text.
        for (nGram in structure.ngrams()) {
            matchNGram(nGram, structure)?.let { match ->
                keywordSet.keyword(match).forEach { keyword ->
                    if (keyword.keywordClass == "eft" || keyword.keywordClass == "card") {
                        scanPage.metadata.electronicTransaction = true
                    }
                    nGram.addTag(
                        ScanTag(
                            1f,
                            keyword,
                            match.text,
                            nGram,
                            nGram.frame(
                                scanPage,
                            ),
                        ),
                    )
                }
            }
        }

        for (nGram in structure.ngrams()) {
            // Second pass starts only after all keyword tags are attached; map is used for its
            // side effect of adding one tag per payload.
            payloadsFrom(nGram, structure).map {
                nGram.addTag(
                    ScanTag(
                        1f,
                        it,
                        it.matchedText,
                        nGram,
                        nGram.frame(
                            scanPage,
                        ),
                    )
                )
            }
        }
        completed()
    }

    @Throws(IOException::class)
    fun payloadsFrom(ngram: ScanNGram, structure: ScanStructure): List<ScanTagPayload> {
        val retVal = ArrayList<ScanTagPayload>()
        // Every payload type is tried, so one n-gram can receive payloads of several kinds; types
        // not handled in the when add nothing.
        for (type in ScanPayloadType.values()) {
            when (type) {
                ScanPayloadType.amount -> {
                    // Each string of 3 to 15 characters that yields an amount is added, so this
                    // branch may add several payloads.
                    structure.strings(ngram).filter { text -> text.length in 3..15 }.map {
                        text -> ScanAmount(text)?.let { retVal.add(it) }
                    }
                }
                ScanPayloadType.creditCardNumber -> {
                    ScanCardNumber(ngram, structure)?.let {
                        retVal.add(it)
                    }
                }
                ScanPayloadType.vatCode -> {
                    ScanResultVatCode(ngram, structure)?.let {
                        retVal.add(it)
                    }
                }
                ScanPayloadType.areaAddress -> {
                    Plz(
                        ngram,
                        structure,
                        context,
                    )?.let {
                        retVal.add(it)
                    }
                }
                ScanPayloadType.esr -> {
                    // Only strings of 51 to 59 characters are tried, and only the first one that
                    // constructs without throwing is added.
                    structure.strings(ngram).filter {
                            text -> text.length in 51..59
                    }.firstNotNullOfOrNull {
                            text ->
                        try {
                            ScanEsrCode(text)
                        } catch (_: Exception) {
                            null
                        }
                    }?.let { retVal.add(it) }
                }
                ScanPayloadType.time -> {
                    ScanTime(ngram, structure)?.let {
                        retVal.add(it)
                    }
                }
                ScanPayloadType.date -> {
                    ScanDate(ngram, structure)?.let {
                        retVal.add(it)
                    }
                }
                else -> {}
            }
        }
        return retVal
    }

    data class SpellMatch(val text: String, val orig: String, val dist: Int, val score: Int) {
        companion object {
            fun from(text: String, res: Long, idx: Long): SpellMatch {
                val symspell = Symspell.instance
                val item = symspell.suggestionItemAtIndex(res, idx)
                val dist = symspell.distForSuggestionItem(item).toInt()
                val theText = symspell.stringForSuggestionItem(item)
                // Longer suggestions score higher and distance lowers the score: a six-letter
                // suggestion at distance 1 scores 5.
                return SpellMatch(theText, text, dist, theText.length - dist)
            }
        }
    }
}
