/*
 * Matching dispatches on the runtime class of the tag's payload. Eight payload kinds delegate to
 * their own matches(tag), keyword and country compare fields inline with "*" as a wildcard, and
 * any other kind matches on payload type alone. ruleDescription supplies the text of the rule
 * results that tagExistsFunction builds.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.model.payloads.Plz
import ch.abacus.docscan.model.payloads.ScanAmount
import ch.abacus.docscan.model.payloads.ScanCardNumber
import ch.abacus.docscan.model.payloads.ScanContact
import ch.abacus.docscan.model.payloads.ScanCountry
import ch.abacus.docscan.model.payloads.ScanDate
import ch.abacus.docscan.model.payloads.ScanKeyword
import ch.abacus.docscan.model.payloads.ScanResultPhoneNumber
import ch.abacus.docscan.model.payloads.ScanResultVatCode
import ch.abacus.docscan.model.payloads.ScanTagPayload
import ch.abacus.docscan.model.payloads.ScanTime
import ch.abacus.docscan.model.structure.ScanTag

/**
 * A pattern for tags: a payload whose "*" fields match anything. A tag matches when its payload is
 * of the same kind and agrees on every other field.
 */
class TagDescriptor(val tag: ScanTagPayload) {

    /**
     * If the descriptor's payload has a different class, the keyword and country cases give false.
     * For a keyword, the class, normalized form and keyword must each be "*" or equal. For
     * example, ScanKeyword("total") leaves keyword and normalized at "*", so it matches any
     * keyword whose class is total.
     */
    fun matches(scanTag: ScanTag): Boolean = when (val payload = scanTag.payload) {
        is ScanAmount -> payload.matches(tag)
        is ScanDate -> payload.matches(tag)
        is ScanTime -> payload.matches(tag)
        is Plz -> payload.matches(tag)
        is ScanCardNumber -> payload.matches(tag)
        is ScanResultPhoneNumber -> payload.matches(tag)
        is ScanResultVatCode -> payload.matches(tag)
        is ScanContact -> payload.matches(tag)
        is ScanKeyword -> (tag as? ScanKeyword)?.let {
            (it.keywordClass == "*" || it.keywordClass == payload.keywordClass) &&
                (it.normalized == "*" || it.normalized == payload.normalized) &&
                (it.keyword == "*" || it.keyword == payload.keyword)
        } ?: false
        is ScanCountry -> (tag as? ScanCountry)?.let { it.countryCode == "*" || it.countryCode == payload.countryCode } ?: false
        else -> tag.payloadType == payload.payloadType
    }

    /**
     * Keyword text reads as class and then normalized form, e.g. "keyword total *". Kinds not
     * listed give their rawValue, e.g. "phoneNumber".
     */
    fun ruleDescription(): String = when (tag) {
        is ScanAmount -> tag.description()
        is ScanDate -> tag.description()
        is ScanTime -> tag.description()
        is ScanCardNumber -> tag.description()
        is ScanResultVatCode -> tag.description()
        is ScanKeyword -> "keyword ${tag.keywordClass} ${tag.normalized}"
        else -> tag.payloadType.rawValue
    }
}
