package ch.abacus.docscan.serialization

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Stores a Date as its UTC time, which the trailing Z names. For example, 10:30 in Zurich in
 * winter becomes "2024-02-01T09:30:00Z", and is read back as the same instant in any time zone.
 */
class UtcDateAdapter : JsonDeserializer<Date>, JsonSerializer<Date> {
    private val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    override fun deserialize(jElement: JsonElement, type: Type?, context: JsonDeserializationContext?): Date {
        return format.parse(jElement.asString)
    }

    override fun serialize(src: Date, type: Type?, context: JsonSerializationContext?): JsonElement {
        return JsonPrimitive(format.format(src))
    }
}
