/*
 * A phone-number payload; matchedText is match, not numberString, and number and country default
 * to "*" for descriptors.
 */
package ch.abacus.docscan.model.payloads

import ch.abacus.docscan.model.structure.ScanPayloadType

class ScanResultPhoneNumber(
    val numberString: String = "",
    val match: String = "",
    val number: String = "*",
    val country: String? = "*"
) : ScanTagPayload {
    override val payloadType = ScanPayloadType.phoneNumber
    override val matchedText: String get() = match
}
