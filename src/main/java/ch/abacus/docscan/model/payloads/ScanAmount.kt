package ch.abacus.docscan.model.payloads

import ch.abacus.docscan.model.structure.ScanPayloadType

/**
 * An amount as its cleaned decimal string, with the currency written beside it. "*" is a wildcard
 * in tag descriptors.
 */
class ScanAmount(val matchedString: String = "", val value: String = "*", val currency: String? = "*") : ScanTagPayload {
    override val payloadType = ScanPayloadType.amount
    override val matchedText: String get() = matchedString

    constructor(amount: String, currency: String?) : this("", amount, currency)

    companion object
}
