package ch.abacus.docscan.serialization

import ch.abacus.docscan.model.payloads.Role
import ch.abacus.docscan.model.structure.ScanTag
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.util.ArrayList

/**
 * Writes a ScanTag with payloadType on the tag itself as well as inside the payload.
 */
class ScanTagSwiftInterfaceAdapter: JsonSerializer<ScanTag> {

    override fun serialize(src: ScanTag, type: Type?, context: JsonSerializationContext?): JsonElement {
        val obj = JsonObject()
        src.apply {
            // With a null context these values become JSON null entries.
            obj.add("frame", context?.serialize(frame))
            obj.addProperty("guid", guid)
            obj.addProperty("label", label)
            obj.addProperty("nGramLength", nGramLength)
            var payloadJson = context?.serialize(payload)?.asJsonObject
            if (payloadJson == null) {
                payloadJson = JsonObject()
            }
            // The payload keeps its own payloadType, which ScanTagPayloadInterfaceAdapter reads back.
            obj.add("payload", payloadJson)
            obj.addProperty("payloadType", payloadType.rawValue)
            obj.addProperty("pixelsPerCharacter", pixelsPerCharacter)
            obj.addProperty("probability", probability)
            obj.add("textSize", context?.serialize(textSize))
            // Roles are written as a flat list of alternating keys and values
            val rolesJson = ArrayList<Any?>()
            // For example, two roles {A: x, B: y} become [A, x, B, y]. An empty map gives an empty
            // array.
            for (key: Role in roles.keys) {
                rolesJson.apply {
                    add(key)
                    add(roles[key])
                }
            }
            obj.add("roles", context?.serialize(rolesJson))
        }
        return obj
    }
}
