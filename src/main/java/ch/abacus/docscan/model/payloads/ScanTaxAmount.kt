/*
 * A tax-amount payload kept as a string; descriptors match it by type alone.
 */
package ch.abacus.docscan.model.payloads

import ch.abacus.docscan.model.structure.ScanPayloadType

class ScanTaxAmount(val value: String = "", override val matchedText: String = value) : ScanTagPayload {
    override val payloadType = ScanPayloadType.taxAmount
}
