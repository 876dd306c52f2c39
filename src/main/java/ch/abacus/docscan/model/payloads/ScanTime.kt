/*
 * A time of day read from text; data-class equality compares its five constructor fields, not
 * payloadType.
 */
package ch.abacus.docscan.model.payloads

import ch.abacus.docscan.model.structure.ScanPayloadType

data class ScanTime(
    val text: String = "",
    val hour: Int = 0,
    val minute: Int = 0,
    val second: Int = 0,
    override val matchedText: String = text
) : ScanTagPayload {
    override val payloadType = ScanPayloadType.time
}
