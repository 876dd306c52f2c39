/*
 * Builds the Gson used for page JSON. It registers custom adapters for tag payloads, tags,
 * rectangles and dates, together with the field exclusions.
 */
package ch.abacus.docscan.serialization

import ch.abacus.docscan.model.payloads.ScanTagPayload
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.documentscanner.model.structure.CGRect

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.util.Date

object ScanPageGson {
    val gson: Gson
        get() {
            val gsonBuilder = GsonBuilder()
            // registerTypeAdapter applies only to exactly this class, not to its subclasses.
            gsonBuilder.registerTypeAdapter(ScanTagPayload::class.java, ScanTagPayloadInterfaceAdapter())
            gsonBuilder.registerTypeAdapter(ScanTag::class.java, ScanTagInterfaceAdapter())
            gsonBuilder.registerTypeAdapter(CGRect::class.java, CGRectInterfaceAdapter())
            gsonBuilder.setExclusionStrategies(ScanPageExclusionStrategy())
            // The same pattern is used for writing and reading, in UTC, which the Z names.
            gsonBuilder.registerTypeAdapter(Date::class.java, UtcDateAdapter())
            return gsonBuilder.create()
        }
}
