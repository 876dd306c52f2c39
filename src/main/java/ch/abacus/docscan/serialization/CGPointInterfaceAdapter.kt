/*
 * Maps a CGPoint to and from a two-element JSON array [x, y], for example a point (3, 7) is
 * written as [3,7] and read back the same way.
 */
package ch.abacus.docscan.serialization

import ch.abacus.documentscanner.model.structure.CGPoint

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class CGPointInterfaceAdapter : JsonDeserializer<CGPoint?>, JsonSerializer<CGPoint> {
    override fun deserialize(jElement: JsonElement, type: Type?, context: JsonDeserializationContext?): CGPoint {
        // Reads elements 0 and 1 as ints; an array with fewer than two elements throws on get, and
        // extra elements are ignored.
        val array = jElement.asJsonArray
        return CGPoint(
            array.get(0).asInt,
            array.get(1).asInt
        )
    }

    override fun serialize(src: CGPoint, type: Type?, context: JsonSerializationContext?): JsonElement {
        val jsonArray = JsonArray()
        jsonArray.add(src.x)
        jsonArray.add(src.y)
        return jsonArray
    }
}
