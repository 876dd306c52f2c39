/*
 * Maps a CGRect to nested JSON arrays [[x, y], [width, height]]. For example, origin (10, 20) with
 * size (100, 50) becomes [[10,20],[100,50]]. ScanPageGson registers this adapter for CGRect, so
 * rectangles in pages it writes use this compact form.
 */
package ch.abacus.docscan.serialization

import ch.abacus.documentscanner.model.structure.CGPoint
import ch.abacus.documentscanner.model.structure.CGRect
import ch.abacus.documentscanner.model.structure.CGSize

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class CGRectInterfaceAdapter : JsonDeserializer<CGRect?>, JsonSerializer<CGRect> {
    override fun deserialize(jElement: JsonElement, type: Type?, context: JsonDeserializationContext?): CGRect {
        val rectArray = jElement.asJsonArray
        // Both elements must themselves be arrays, or the casts throw ClassCastException.
        val originArray = rectArray[0] as JsonArray
        val sizeArray = rectArray[1] as JsonArray

        val point = CGPoint(
            originArray[0].asInt,
            originArray[1].asInt
        )
        val size = CGSize(
            sizeArray[0].asInt,
            sizeArray[1].asInt
        )
        return CGRect(point, size)
    }

    override fun serialize(src: CGRect, type: Type?, context: JsonSerializationContext?): JsonElement {
        val rectJsonArray = JsonArray()
        val originJsonArray = JsonArray()

        originJsonArray.add(src.origin.x)
        originJsonArray.add(src.origin.y)

        val sizeJsonArray = JsonArray()
        sizeJsonArray.add(src.size.width)
        sizeJsonArray.add(src.size.height)

        // Origin is added before size so their indices 0 and 1 match what deserialize reads.
        rectJsonArray.add(originJsonArray)
        rectJsonArray.add(sizeJsonArray)

        return rectJsonArray
    }
}
