package ch.abacus.docscan.room.scan

import ch.abacus.docscan.model.metadata.ScanPageMetaData
import ch.abacus.docscan.model.metadata.ScanResult
import ch.abacus.docscan.model.structure.DocumentType
import ch.abacus.docscan.model.structure.ScanImage
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.serialization.ScanPageGson

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Storage form of a ScanPage: nested objects are held as JSON strings. Absent QR and ESR codes are
 * stored as empty strings, which getScanPage turns back into null; sourceUri stays empty.
 */
class ScanPageEntity() {
    var documentType:Int = DocumentType.receipt.rawValue
    var perimeterJson = "[]"
    lateinit var sessionGuid:String
    lateinit var guid:String
    lateinit var sourceUri:String
    lateinit var qrCode:String
    lateinit var esrCode:String
    lateinit var metadataJson:String
    lateinit var structureJson:String
    var processingComplete:Boolean = false
    lateinit var tagResultsJson: String
    lateinit var groundTruthJson: String
    lateinit var scanResultJson: String

    constructor(scanPage: ScanPage, sessionGuid:String) : this() {

        this.sessionGuid = sessionGuid
        documentType = scanPage.documentType.rawValue

        guid = scanPage.id
        this.sourceUri = scanPage.sourceUri ?: ""

        this.qrCode = scanPage.qrCode ?: ""
        this.esrCode = scanPage.esrCode ?: ""

        val gson = ScanPageGson.getGson()

        metadataJson = gson.toJson(scanPage.metadata, ScanPageMetaData::class.java)


        // A perimeter is written only when it passes validation; otherwise the "[]" default stays
        // and getScanPage reads back an empty list.
        if (scanPage.image?.validatePerimeter() == true) {
            perimeterJson = gson.toJson(scanPage.image?.perimeter, List::class.java)

        }

        this.structureJson = ""

        this.processingComplete = scanPage.processingComplete

        tagResultsJson = toJson(scanPage.tagResults)

        groundTruthJson = Gson().toJson(scanPage.groundTruth,ScanResult::class.java)
        scanResultJson = Gson().toJson(scanPage.scanResult,ScanResult::class.java)
    }

    companion object {
        /**
         * The reified type builds a TypeToken, so generic types such as lists keep their element
         * type when read back.
         */
        inline fun <reified T> fromJson(json: String): T = ScanPageGson.getGson().fromJson(json, object: TypeToken<T>() {}.type)

        inline fun <reified T> toJson(o: T): String = ScanPageGson.getGson().toJson(o, object: TypeToken<T>() {}.type)
    }

    fun getScanPage(): ScanPage {
        val scanPage = ScanPage()
        scanPage.processingComplete = processingComplete
        scanPage.documentType = DocumentType(this.documentType)?: DocumentType.unknown
        scanPage.id = guid
        scanPage.sourceUri = sourceUri
        scanPage.metadata = fromJson(metadataJson)

        scanPage.qrCode = if(qrCode.isNotEmpty()) qrCode else null
        scanPage.esrCode = if(esrCode.isNotEmpty()) esrCode else null


        scanPage.image = ScanImage()
        perimeterJson.let {
            scanPage.image?.perimeter = fromJson(it)
        }

        scanPage.tagResults = fromJson(tagResultsJson)
        scanPage.groundTruth = fromJson(groundTruthJson)
        scanPage.scanResult = fromJson(scanResultJson)

        return scanPage
    }


}
