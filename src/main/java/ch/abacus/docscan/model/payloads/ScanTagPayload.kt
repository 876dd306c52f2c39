package ch.abacus.docscan.model.payloads

import ch.abacus.docscan.model.structure.ScanPayloadType

/**
 * What a tag found in the text: the text it matched and the kind of value.
 */
interface ScanTagPayload {
    val matchedText: String
    val payloadType: ScanPayloadType
}
