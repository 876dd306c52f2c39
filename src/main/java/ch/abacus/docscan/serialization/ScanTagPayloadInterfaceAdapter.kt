/*
 * Reads and writes ScanTagPayload objects as JSON for Gson, since the interface alone does not say
 * which class to build. Deserialization takes a payload type string from the JSON object, turns it
 * into a ScanPayloadType, maps that to one concrete payload class and lets the context build it.
 * Serialization hands the payload to the context, so its runtime class decides which fields are
 * written.
 */
package ch.abacus.docscan.serialization

import ch.abacus.docscan.model.payloads.Plz
import ch.abacus.docscan.model.payloads.ScanAmount
import ch.abacus.docscan.model.payloads.ScanCardNumber
import ch.abacus.docscan.model.payloads.ScanContact
import ch.abacus.docscan.model.payloads.ScanCountry
import ch.abacus.docscan.model.payloads.ScanDate
import ch.abacus.docscan.model.payloads.ScanKeyword
import ch.abacus.docscan.model.payloads.ScanPercentage
import ch.abacus.docscan.model.payloads.ScanResultPhoneNumber
import ch.abacus.docscan.model.payloads.ScanResultVatCode
import ch.abacus.docscan.model.payloads.ScanStreetAddress
import ch.abacus.docscan.model.payloads.ScanTagPayload
import ch.abacus.docscan.model.payloads.ScanTaxAmount
import ch.abacus.docscan.model.payloads.ScanTime
import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.documentscanner.model.structure.ScanEsrCode
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class ScanTagPayloadInterfaceAdapter: JsonDeserializer<ScanTagPayload>, JsonSerializer<ScanTagPayload> {

    @Throws(JsonParseException::class)
    override fun deserialize(jsonElement: JsonElement, type: Type, context: JsonDeserializationContext): ScanTagPayload? {
        // asJsonObject throws IllegalStateException when the element is not a JSON object, for
        // example an array or a bare string.
        val jsonObject = jsonElement.asJsonObject
        // Payloads without a type but with a value are treated as amounts
        val scanPayloadType = if (jsonObject.has("payloadType")) {
            jsonObject.get("payloadType").asString
        } else {
            if (jsonObject.has("value")) {
                "scanAmount"
            } else {
                throw Exception()
            }
        }
        // If ScanPayloadType yields null for the string, the payload deserializes to null instead
        // of raising an error, so callers must accept a null payload.
        val finalType = ScanPayloadType(scanPayloadType) ?: return null
        // This when has no else branch, so it must name a class for every ScanPayloadType value,
        // and a new value needs a matching branch here.
        val scanPayload = when (finalType) {
            ScanPayloadType.date -> ScanDate::class.java
            ScanPayloadType.time -> ScanTime::class.java
            ScanPayloadType.areaAddress -> Plz::class.java
            ScanPayloadType.keyword -> ScanKeyword::class.java
            ScanPayloadType.amount -> ScanAmount::class.java
            ScanPayloadType.phoneNumber -> ScanResultPhoneNumber::class.java
            ScanPayloadType.creditCardNumber -> ScanCardNumber::class.java
            ScanPayloadType.streetAddress -> ScanStreetAddress::class.java
            ScanPayloadType.vatCode -> ScanResultVatCode::class.java
            ScanPayloadType.country -> ScanCountry::class.java
            ScanPayloadType.contact -> ScanContact::class.java
            ScanPayloadType.percentage -> ScanPercentage::class.java
            ScanPayloadType.taxAmount -> ScanTaxAmount::class.java
            ScanPayloadType.esr -> ScanEsrCode::class.java
        }
        // Passing the concrete class rather than the interface lets Gson use that class's own
        // mapping, so this adapter is not entered again for the same object.
        return context.deserialize(jsonObject, scanPayload)
    }

    override fun serialize(src: ScanTagPayload, type: Type?, context: JsonSerializationContext?): JsonElement {
        // context.serialize(src) uses the runtime class of src, so the concrete payload's fields
        // are written; with no context an empty object is returned.
        return context?.serialize(src) ?: JsonObject()
    }
}
