package ch.abacus.documentscanner.model.structure

import ch.abacus.docscan.model.payloads.ScanTagPayload
import ch.abacus.docscan.model.structure.ScanPayloadType

/**
 * The code line of a Swiss payment slip (ESR/BVR), parsed by ch.abacus.docscan.model.ScanEsrCode(String).
 */
class ScanEsrCode(
    val guid: String,
    override val payloadType: ScanPayloadType,
    override val matchedText: String,
    val string: String,
    val transactionType: TransactionType,
    val currency: String,
    val refNum: String,
    val accNum: String,
    val refCheck: Int,
    val check: Int,
    val amount: String?
) : ScanTagPayload {

    enum class TransactionType { debit, credit }
}
