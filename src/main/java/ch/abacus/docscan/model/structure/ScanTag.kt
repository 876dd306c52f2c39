/*
 * Represents one item recognized in scanned text: its frame, parsed payload, probability and
 * text-size details, plus a score for each role. The secondary constructor builds a tag from an
 * n-gram, taking its word count, pixels per character and text size. payloadType maps the
 * payload's runtime class onto a ScanPayloadType.
 */
package ch.abacus.docscan.model.structure

import ch.abacus.docscan.model.payloads.Plz
import ch.abacus.docscan.model.payloads.Role
import ch.abacus.docscan.model.payloads.ScanAmount
import ch.abacus.docscan.model.payloads.ScanCardNumber
import ch.abacus.docscan.model.payloads.ScanContact
import ch.abacus.docscan.model.payloads.ScanCountry
import ch.abacus.docscan.model.payloads.ScanDate
import ch.abacus.docscan.model.payloads.ScanKeyword
import ch.abacus.docscan.model.payloads.ScanResultPhoneNumber
import ch.abacus.docscan.model.payloads.ScanResultVatCode
import ch.abacus.docscan.model.payloads.ScanStreetAddress
import ch.abacus.docscan.model.payloads.ScanTagPayload
import ch.abacus.docscan.model.payloads.ScanTime
import ch.abacus.documentscanner.model.structure.CGRect
import ch.abacus.documentscanner.model.structure.ScanEsrCode
import java.util.UUID

/**
 * guid defaults to a fresh random UUID string for each instance, and roles starts as an empty map
 * from Role to score.
 */
class ScanTag(var guid: String = UUID.randomUUID().toString(),
              var label: String? = null,
              var nGramLength: Int = 0,
              var frame: CGRect,
              var payload: ScanTagPayload,
              var probability: Float,
              var pixelsPerCharacter: Float,
              var textSize: ScanTextSize? = null,
              var roles: MutableMap<Role, Float> = mutableMapOf()) {

    /**
     * nGramLength is the n-gram's number of word ids, so a three-word n-gram gives 3; guid and
     * roles keep their defaults.
     */
    constructor(probability: Float, payload: ScanTagPayload, label: String? = null, nGram: ScanNGram, frame: CGRect) : this(
        label = label,
        nGramLength = nGram.wordIds.size,
        frame = frame,
        payload = payload,
        probability = probability,
        pixelsPerCharacter = nGram.pixelsPerCharacter,
        textSize = nGram.textSize)


    /**
     * This is computed from the current payload on every access, so reassigning payload changes
     * it; Kotlin's when takes the first matching branch, and any payload class not listed throws a
     * plain Exception.
     */
    val payloadType: ScanPayloadType
        get() = when (payload) {
            is ScanKeyword -> ScanPayloadType.keyword
            is ScanAmount -> ScanPayloadType.amount
            is ScanDate -> ScanPayloadType.date
            is ScanTime -> ScanPayloadType.time
            is ScanResultPhoneNumber -> ScanPayloadType.phoneNumber
            is ScanCardNumber -> ScanPayloadType.creditCardNumber
            is Plz -> ScanPayloadType.areaAddress
            is ScanStreetAddress -> ScanPayloadType.streetAddress
            is ScanResultVatCode -> ScanPayloadType.vatCode
            is ScanCountry -> ScanPayloadType.country
            is ScanContact -> ScanPayloadType.contact
            is ScanEsrCode -> ScanPayloadType.esr
            else -> throw Exception("Unrecognized ScanPayloadType")
        }
}
