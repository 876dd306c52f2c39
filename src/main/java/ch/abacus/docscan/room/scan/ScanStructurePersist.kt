/*
 * Keeps a page's ScanStructure outside the database as compressed JSON in filesDir/jz. Each file
 * is named after the page id plus .json.gz, or "test" when the id is null or empty. Saving and
 * loading use the same naming rule and ScanPageGson, so a page must keep its id between the two
 * calls to find its file again.
 */
package ch.abacus.docscan.room.scan

import android.content.Context

import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.serialization.ScanPageGson
import ch.abacus.docscan.util.compress
import ch.abacus.docscan.util.decompress

import com.google.gson.reflect.TypeToken

import java.io.File

fun ScanPage.persistScanStructure(context: Context) {
    val directory = File(context.filesDir, "jz")

    if (directory.exists().not()) {
        directory.mkdir()
    }
    // This mutates the in-memory page, and the field is also excluded by
    // ScanPageExclusionStrategy, so saved files never contain it.
    structure.lineSpatialRelationships = null

    val json: String = ScanPageGson.gson.toJson(structure, object : TypeToken<ScanStructure>() {}.type)

    File(directory, (id?.takeIf { it.isNotEmpty() } ?: "test") + ".json.gz").writeBytes(json.compress())
}

fun ScanPage.loadScanStructure(context: Context) {
    structure = ScanPageGson.gson.fromJson(structureJson(context), object : TypeToken<ScanStructure>() {}.type)
}

fun ScanPage.structureJson(context: Context): String? {
    val directory = File(context.filesDir, "jz")
    if (directory.exists().not()) {
        directory.mkdir()
    }

    return File(directory, (id?.takeIf { it.isNotEmpty() } ?: "test") + ".json.gz").run {
        if (exists()) {
            readBytes().decompress()
        } else {
            // A missing file yields the JSON of an empty ScanStructure instead of null, so
            // loadScanStructure gets a default structure for pages never saved.
            ScanPageGson.gson.toJson(ScanStructure(), object : TypeToken<ScanStructure>() {}.type)
        }
    }
}
