package ch.abacus.docscan.logic.sqlite

import ch.abacus.docscan.model.structure.ScanTextSize

/**
 * A row of the keywords table; sizeProbability says how likely a total is for each text size.
 */
class KeywordData(
    val keyword: String,
    val keywordClass: String,
    val normalized: String?,
    val language: String?,
    val locationType: String?,
    val sizeProbability: Map<ScanTextSize, Float>
)
