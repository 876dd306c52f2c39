/*
 * Builds a flat snapshot of one scan page for JSON output: its id, structure, metadata, image
 * perimeter, flattened tag results and scan result. Every field is read once in init, and json
 * then writes them with a pretty-printing Gson set up like the one in ScanPagesAdapter.
 */
package ch.abacus.docscan.shallowdb

import ch.abacus.docscan.model.metadata.ScanPageMetaData
import ch.abacus.docscan.model.metadata.ScanResult
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.docscan.serialization.CGPointInterfaceAdapter
import ch.abacus.docscan.serialization.CGRectInterfaceAdapter
import ch.abacus.docscan.serialization.ScanPageExclusionStrategy
import ch.abacus.docscan.serialization.ScanTagSwiftInterfaceAdapter
import ch.abacus.docscan.serialization.UtcDateAdapter
import ch.abacus.documentscanner.model.structure.CGPoint
import ch.abacus.documentscanner.model.structure.CGRect
import com.google.gson.Gson
import java.util.Date

class ScanStructureAdapter constructor (
    scanPage: ScanPage,
) {
    var id: String?
    var structure = ScanStructure()
    /**
     * The defaults on structure and metadata are set before init runs and are then replaced by the
     * page's values.
     */
    var metadata = ScanPageMetaData()
    /**
     * This is null when the page has no image.
     */
    var imagePerimeter: List<CGPoint>?
    var candidates: List<Any>?
    var scanResult: ScanResult?

    init {
        id = scanPage.id
        structure = scanPage.structure
        metadata = scanPage.metadata
        imagePerimeter = scanPage.image?.perimeter
        // Tag results {A=[t1], B=[t2]}, read in that map order, give candidates [A, [t1], B,
        // [t2]], and an empty map leaves the list empty.
        candidates = ArrayList<Any>()
        // Tag results are flattened into alternating key and value entries
        for ((key, tags) in scanPage.tagResults) {
            (candidates as ArrayList<Any>).add(key)
            (candidates as ArrayList<Any>).add(tags)
        }
        scanResult = scanPage.scanResult
    }


    public fun json(): String {
        return this.getGson().toJson(this, ScanStructureAdapter::class.java)
    }

    /**
     * A new Gson is built on each call, with the page exclusion strategy and adapters for tags,
     * rects, points and dates.
     */
    private fun getGson(): Gson {
        val scanPageGson = com.google.gson.GsonBuilder()
        scanPageGson.registerTypeAdapter(ScanTag::class.java, ScanTagSwiftInterfaceAdapter())
        scanPageGson.registerTypeAdapter(CGRect::class.java , CGRectInterfaceAdapter())
        scanPageGson.registerTypeAdapter(CGPoint::class.java , CGPointInterfaceAdapter())
        scanPageGson.setExclusionStrategies(ScanPageExclusionStrategy())
        scanPageGson.registerTypeAdapter(Date::class.java, UtcDateAdapter())
        return scanPageGson.setPrettyPrinting().create()
    }
}
