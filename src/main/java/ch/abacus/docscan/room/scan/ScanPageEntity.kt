/*
 * Room row for a scan page that flattens a ScanPage into primitive columns plus JSON strings, and
 * rebuilds it in getScanPage. The secondary constructor turns null model fields into empty
 * strings, and getScanPage turns empty QR and ESR codes back into null. The companion's reified
 * helpers capture the full generic type through a TypeToken, so lists and nested types survive a
 * Gson round trip.
 */
package ch.abacus.docscan.room.scan

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import ch.abacus.docscan.model.metadata.ScanPageMetaData
import ch.abacus.docscan.model.metadata.ScanResult
import ch.abacus.docscan.model.structure.DocumentType
import ch.abacus.docscan.model.structure.ScanImage
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.serialization.ScanPageGson

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

@Entity(tableName = "scan_pages")
class ScanPageEntity() {
    @ColumnInfo(name = "document_type")
    var documentType:Int = DocumentType.receipt.rawValue
    @ColumnInfo(name = "perimeter_json")
    var perimeterJson = "[]"
    @ColumnInfo(name = "session_guid")
    lateinit var sessionGuid:String
    @PrimaryKey
    lateinit var guid:String
    @ColumnInfo(name = "source_uri")
    lateinit var sourceUri:String
    @ColumnInfo(name = "qr_code")
    lateinit var qrCode:String
    @ColumnInfo(name = "esr_code")
    lateinit var esrCode:String
    @ColumnInfo(name = "metadata_json")
    lateinit var metadataJson:String
    @ColumnInfo(name = "structure_json")
    lateinit var structureJson:String
    @ColumnInfo(name = "processing_completed")
    var processingComplete:Boolean = false
    @ColumnInfo(name = "tag_results_json")
    lateinit var tagResultsJson: String
    @ColumnInfo(name = "ground_truth_json")
    lateinit var groundTruthJson: String
    @ColumnInfo(name = "scan_result_json")
    lateinit var scanResultJson: String

    constructor(scanPage: ScanPage, sessionGuid:String) : this() {

        this.sessionGuid = sessionGuid
        documentType = scanPage.documentType.rawValue

        guid = scanPage.id
        this.sourceUri = scanPage.sourceUri ?: ""

        this.qrCode = scanPage.qrCode ?: ""
        this.esrCode = scanPage.esrCode ?: ""

        val gson = ScanPageGson.gson

        metadataJson = gson.toJson(scanPage.metadata, ScanPageMetaData::class.java)


        // A perimeter is stored only when it exists and every x is finite; otherwise the "[]"
        // default is kept.
        if (scanPage.image?.validatePerimeter() == true) {
            perimeterJson = gson.toJson(scanPage.image?.perimeter, List::class.java)

        }

        // structure_json is always written empty, and getScanPage never reads it.
        this.structureJson = ""

        this.processingComplete = scanPage.processingComplete

        tagResultsJson = toJson(scanPage.tagResults)

        // These two columns are written with a plain Gson instance, while getScanPage reads them
        // back through ScanPageGson.
        groundTruthJson = Gson().toJson(scanPage.groundTruth,ScanResult::class.java)
        scanResultJson = Gson().toJson(scanPage.scanResult,ScanResult::class.java)
    }

    companion object {
        inline fun <reified T> fromJson(json: String): T = ScanPageGson.gson.fromJson(json, object: TypeToken<T>() {}.type)

        inline fun <reified T> toJson(o: T): String = ScanPageGson.gson.toJson(o, object: TypeToken<T>() {}.type)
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


        // A fresh ScanImage is always attached, so every rebuilt page has a non-null image, but
        // only its perimeter is restored.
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
