/*
 * Holds the keyword table as a lazily built singleton and adds every keyword to the shared
 * Symspell dictionary, so spelling correction can propose them. A spelling match is turned back
 * into keyword records by exact comparison with the corrected text. Each record carries its row's
 * class, language, location type and size probabilities.
 */
package ch.abacus.docscan.logic.sqlite

import android.content.Context

import ch.abacus.docscan.model.payloads.ScanKeyword
import ch.abacus.docscan.pipeline.StepTagKeywords
import ch.abacus.docscan.symspell.Symspell

import kotlin.math.abs

class KeywordSet private constructor() {

    var keywords: List<KeywordData> = listOf()
    var symSpell = Symspell.instance

    companion object {

        private var instance: KeywordSet? = null

        /**
         * Returns null until the context overload has built the set or setInstance has supplied
         * one.
         */
        fun getInstance() : KeywordSet? {
            return instance
        }

        /**
         * Passing null makes the next getInstance(context) call reload the keywords from the
         * database.
         */
        fun setInstance(keywordSet: KeywordSet?) {
            instance = keywordSet
        }

        fun getInstance(context: Context): KeywordSet {
            instance?.let {
                return it
            }
            var result = KeywordSet()
            val db = DatabaseAccess.getInstance(context)
            db.open()
            result.keywords = db.getKeywords()
            db.close()
            for (kw in result.keywords) {
                result.symSpell.addDictEntry(kw.keyword)
            }
            instance = result
            return instance as KeywordSet
        }
    }

    fun keyword(match: StepTagKeywords.SpellMatch):  List<ScanKeyword> {
        // Levenshtein edit distance: number of single character edits to transform one
        // string into the other string.
        val distance = match.dist - abs(match.orig.length - match.text.length)
        val editDistance = abs(match.orig.length - match.text.length)

        return keywords.filter {
                    // Several rows with the same keyword, for example one per language, each
                    // produce an entry. No matching row gives an empty list.
                    it.keyword == match.text
                }.map {
            ScanKeyword(
                    text = match.text,
                    distance = distance,
                    editDistance = editDistance,
                    sizeProbability = it.sizeProbability,
                    keyword = it.keyword,
                    keywordClass = it.keywordClass,
                    normalized = it.normalized,
                    language = it.language,
                    locationType = it.locationType)
        }
    }
}
