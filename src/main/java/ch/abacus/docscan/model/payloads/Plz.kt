package ch.abacus.docscan.model.payloads

import ch.abacus.docscan.model.structure.ScanPayloadType

/**
 * A postcode and place (a row of the PLZ table) and the text it was read from.
 */
class Plz(
    val matchedString: String? = null,
    val lat: Float? = null,
    val lon: Float? = null,
    val l1Code: String? = null,
    val postcode: String? = null,
    val name: String? = null,
    val city: String? = null
) : ScanTagPayload {
    override val payloadType = ScanPayloadType.areaAddress
    override val matchedText: String get() = matchedString ?: ""

    companion object
}
