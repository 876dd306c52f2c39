/*
 * Room type converters that store a ScanPage as a JSON string column. They use a plain Gson rather
 * than ScanPageGson, so none of its custom adapters or exclusions apply here.
 */
package ch.abacus.docscan.serialization

import androidx.room.TypeConverter

import ch.abacus.docscan.model.structure.ScanPage

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class Converters {
    /**
     * The anonymous TypeToken keeps the reified type, including generic arguments, when parsing.
     */
    private inline fun <reified T> Gson.fromJson(json: String): T = fromJson<T>(json, object: TypeToken<T>() {}.type)

    @TypeConverter
    fun toScanPage(json: String) = Gson().fromJson<ScanPage>(json)

    @TypeConverter
    fun fromScanPage(scanPage: ScanPage): String = Gson().toJson(scanPage)
}
