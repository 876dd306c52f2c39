package ch.abacus.docscan.model.payloads

import ch.abacus.docscan.model.structure.ScanPayloadType

/**
 * A sender or recipient block read from the lines above a postcode.
 */
class ScanContact : ScanTagPayload {
    override val payloadType = ScanPayloadType.contact
    override val matchedText: String get() = listOfNotNull(companyName, department, contactName, street).joinToString("\n")

    var companyName: String? = null
    var street: String? = null
    var department: String? = null
    var contactName: String? = null
    var category = Category.unknown

    enum class Category { unknown, bank, company, individual }
}
