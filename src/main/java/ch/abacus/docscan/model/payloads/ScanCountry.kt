/*
 * A country-code payload; the default "*" makes a descriptor match any country code.
 */
package ch.abacus.docscan.model.payloads

import ch.abacus.docscan.model.structure.ScanPayloadType

class ScanCountry(val countryCode: String = "*") : ScanTagPayload {
    override val payloadType = ScanPayloadType.country
    override val matchedText: String get() = countryCode
}
