/*
 * A street-line payload; TagDescriptor matches it only by payload type, not text.
 */
package ch.abacus.docscan.model.payloads

import ch.abacus.docscan.model.structure.ScanPayloadType

class ScanStreetAddress(val street: String = "", override val matchedText: String = street) : ScanTagPayload {
    override val payloadType = ScanPayloadType.streetAddress
}
