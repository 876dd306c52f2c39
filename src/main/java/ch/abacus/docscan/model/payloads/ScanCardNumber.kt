package ch.abacus.docscan.model.payloads

import ch.abacus.docscan.model.structure.ScanPayloadType

/**
 * A payment card number as printed on a receipt, mostly masked (e.g. "XXXX XXXX XXXX 1234").
 */
class ScanCardNumber(val matchedString: String = "", val cardNumber: String = "*") : ScanTagPayload {
    override val payloadType = ScanPayloadType.creditCardNumber
    override val matchedText: String get() = matchedString

    companion object
}
