package ch.abacus.docscan.model.payloads

import ch.abacus.docscan.model.structure.ScanPayloadType

/**
 * A VAT number: its digits (code) and the country of its format.
 */
class ScanResultVatCode(val string: String = "", val code: String = "*", val country: String? = "*") : ScanTagPayload {
    override val payloadType = ScanPayloadType.vatCode
    override val matchedText: String get() = string

    constructor(country: String?, value: String) : this("", value, country)
}
