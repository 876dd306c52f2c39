package ch.abacus.docscan.model.payloads

import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.model.structure.ScanTextSize

/**
 * A dictionary keyword (keywords table) found in the text. As a descriptor, keywordType selects the
 * keyword class and dateTagType the normalized form; "*" matches any.
 */
class ScanKeyword(
    val text: String = "",
    val distance: Int = 0,
    val editDistance: Int = 0,
    val sizeProbability: Map<ScanTextSize, Float>? = null,
    val keyword: String = "*",
    val keywordClass: String = "*",
    val normalized: String? = "*",
    val language: String? = null,
    val locationType: String? = null
) : ScanTagPayload {
    override val payloadType = ScanPayloadType.keyword
    override val matchedText: String get() = text

    constructor(keywordType: String, dateTagType: String? = "*") : this(keywordClass = keywordType, normalized = dateTagType)

    companion object
}
