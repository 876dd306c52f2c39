/*
 * Writes a ScanTag as a JSON object with fixed property names. Primitive fields are added
 * directly, while nested values go through the serialization context so that registered adapters
 * apply to them. This class provides only serialization, so Gson reads ScanTag with its default
 * reflection.
 */
package ch.abacus.docscan.serialization

import ch.abacus.docscan.model.structure.ScanTag

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class ScanTagInterfaceAdapter: JsonSerializer<ScanTag> {
    override fun serialize(
        src: ScanTag,
        type: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        val scanTag = JsonObject()
        scanTag.addProperty("guid", src.guid)
        scanTag.add("frame", context?.serialize(src.frame))
        scanTag.addProperty("label", src.label)
        scanTag.addProperty("nGramLength", src.nGramLength)
        // If the context is null, payload falls back to an empty object, whereas frame, textSize
        // and roles are stored as JSON null.
        scanTag.add("payload", context?.serialize(src.payload) ?: JsonObject())
        scanTag.addProperty("probability", src.probability)
        scanTag.addProperty("pixelsPerCharacter", src.pixelsPerCharacter)
        scanTag.add("textSize", context?.serialize(src.textSize))
        scanTag.add("roles", context?.serialize(src.roles))
        // payloadType is written as its rawValue instead of the enum constant name.
        scanTag.addProperty("payloadType", src.payloadType.rawValue)
        return scanTag
    }
}
