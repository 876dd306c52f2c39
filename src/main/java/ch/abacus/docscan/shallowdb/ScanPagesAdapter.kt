/*
 * Wraps a list of scan pages under an id so they can be stored as JSON, and keeps a trimmed copy
 * of each incoming page. The constructor and updatePageAtIndex both pass pages through
 * cleanedPage, so stored pages carry only the copied fields and a fixed scanVersion. json writes
 * with the Gson that getGson builds, while fromJson reads with the shared ScanPageGson instance.
 */
package ch.abacus.docscan.shallowdb

import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.docscan.serialization.CGPointInterfaceAdapter
import ch.abacus.docscan.serialization.CGRectInterfaceAdapter
import ch.abacus.docscan.serialization.ScanPageExclusionStrategy
import ch.abacus.docscan.serialization.ScanPageGson
import ch.abacus.docscan.serialization.ScanTagSwiftInterfaceAdapter
import ch.abacus.docscan.serialization.UtcDateAdapter
import ch.abacus.documentscanner.model.structure.CGPoint
import ch.abacus.documentscanner.model.structure.CGRect
import com.google.gson.Gson
import java.util.Date
import java.util.UUID

class ScanPagesAdapter {
    var id: String? = UUID.randomUUID().toString()
    var pages : List<ScanPage>

    constructor(scanPages: List<ScanPage>) {
        pages = scanPages.map { this.cleanedPage(it) }
    }

    companion object {
        /**
         * Null input gives null instead of an error, and malformed text is left to Gson.
         */
        fun fromJson(json: String?): ScanPagesAdapter? {
            if (json != null) {
                return ScanPageGson.gson.fromJson(json, ScanPagesAdapter::class.java)
            }
            return null
        }
    }



    public fun json(): String {
        return this.getGson().toJson(this, ScanPagesAdapter::class.java)
    }



    /**
     * Builds a new pretty-printing Gson on every call, with adapters for tags, rects, points and
     * dates and the page exclusion strategy.
     */
    fun getGson(): Gson {
        val scanPageGson = com.google.gson.GsonBuilder()
        scanPageGson.registerTypeAdapter(ScanTag::class.java, ScanTagSwiftInterfaceAdapter())
        scanPageGson.registerTypeAdapter(CGRect::class.java , CGRectInterfaceAdapter())
        scanPageGson.registerTypeAdapter(CGPoint::class.java , CGPointInterfaceAdapter())
        scanPageGson.setExclusionStrategies(ScanPageExclusionStrategy())
        scanPageGson.registerTypeAdapter(Date::class.java, UtcDateAdapter())
        return scanPageGson.setPrettyPrinting().create()
    }


    /**
     * An index at or past the end is ignored. Otherwise the list is copied, one entry is replaced
     * with a cleaned page, and the copy is assigned back, so pages stays a read-only list.
     */
    fun updatePageAtIndex(index: Int, scanPage: ScanPage) {
        if (index < pages.size) {
            val mutablePages : MutableList<ScanPage> = pages.toMutableList()
            mutablePages[index] = cleanedPage(scanPage)
            pages = mutablePages
        }
    }



    /**
     * Copies the chosen fields by reference into a new ScanPage. Any field not set here, such as
     * image, keeps the new page's default, so it does not reach the stored pages.
     */
    private fun cleanedPage(scanPage: ScanPage) : ScanPage {
        val newPage = ScanPage()
        newPage.documentType = scanPage.documentType

        newPage.id = scanPage.id
        newPage.invoiceQRCodes = scanPage.invoiceQRCodes
        newPage.metadata = scanPage.metadata
        newPage.pageNumber = scanPage.pageNumber
        newPage.processingComplete = scanPage.processingComplete
        newPage.scanResult = scanPage.scanResult

        // scanVersion is replaced with this fixed string whatever the incoming page held.
        newPage.scanVersion = "Dominique"


        newPage.structure = scanPage.structure
        newPage.tagResults = scanPage.tagResults
        newPage.esrCode = scanPage.esrCode
        return newPage
    }


}
