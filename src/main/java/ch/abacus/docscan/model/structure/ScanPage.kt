/*
 * Carries one scanned page: a random id, its structure, image, metadata, tag results, decoded code
 * strings and processing state. Every page starts with documentType unknown, fresh metadata, an
 * empty structure and processingComplete false.
 */
package ch.abacus.docscan.model.structure

import ch.abacus.docscan.model.metadata.ScanPageMetaData
import ch.abacus.docscan.model.metadata.ScanResult
import java.util.UUID

class ScanPage {

    var id: String
    var json: String? = null

    /**
     * The constructor body runs after all property initialisers and the init block.
     */
    constructor() {
        this.id = UUID.randomUUID().toString()
    }

    var documentType: DocumentType
    var scanResult: ScanResult? = null
    var image: ScanImage? = null
    var structure: ScanStructure = ScanStructure()

    var metadata: ScanPageMetaData
    var tagResults: MutableMap<String, List<ScanTag>> = mutableMapOf()

    companion object

    var qrCode: String? = null
    var invoiceQRCodes: List<String>? = null
    var esrCode: String? = null
    var scanVersion: String? = null
    var sourceUri: String? = null
    var groundTruth: ScanResult? = null
    var pageNumber: Int? = null
    var processingComplete: Boolean = false

    /**
     * documentType and metadata have no initialisers, so this block must assign them.
     */
    init {
        documentType = DocumentType.unknown
        metadata = ScanPageMetaData()
    }
}
