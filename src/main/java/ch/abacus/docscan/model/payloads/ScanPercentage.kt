/*
 * A percentage payload; TagDescriptor matches it by payload type alone, ignoring value.
 */
package ch.abacus.docscan.model.payloads

import ch.abacus.docscan.model.structure.ScanPayloadType

class ScanPercentage(val value: String = "", override val matchedText: String = value) : ScanTagPayload {
    override val payloadType = ScanPayloadType.percentage
}
