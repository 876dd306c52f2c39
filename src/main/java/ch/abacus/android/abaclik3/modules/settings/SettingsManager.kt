/*
 * Converts a list of EntityItem records to and from a JSON array string, with one object per
 * record. Writing leaves out null fields and stores the timestamp as epoch milliseconds. Reading
 * fills only the keys that are present, so a string from setEntityItems parses back into the same
 * field values. Both directions share the key constants below, so renaming one changes the stored
 * format and older strings no longer fill that field.
 */
package ch.abacus.android.abaclik3.modules.settings

import ch.abacus.android.abaclik3.libs.data.EntityItem

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import java.util.Date

object SettingsManager {
    private val KEY_NAME = "name"
    private val KEY_FIRST_NAME = "firstName"
    private val KEY_LAST_NAME = "lastName"
    private val KEY_FLOOR = "floor"
    private val KEY_NUMBER = "number"
    private val KEY_ADDRESS = "address"
    private val KEY_CROSS_STREET = "crossStreet"
    private val KEY_POSTCODE = "postcode"
    private val KEY_DISTRICT = "district"
    private val KEY_TOWN = "town"
    private val KEY_COUNTRY = "country"
    private val KEY_TIMESTAMP = "timestamp"

    /**
     * Returns an empty list rather than null when parsing fails. This includes a top-level value
     * that is not an array, or an element that is not an object, because those casts sit outside
     * getEntityItem's own catch.
     */
    fun getEntityItems(jsonString: String?): List<EntityItem>? {
        try {
            val history = arrayListOf<EntityItem>()
            JsonParser.parseString(jsonString)?.let { jsonElement ->
                jsonElement.asJsonArray.forEach {
                    // Items whose fields fail to convert come back null and are skipped, so the
                    // result may be shorter than the array.
                    getEntityItem(it.asJsonObject)?.let { item ->
                        history.add(item)
                    }
                }
            }

            return history
        } catch (e: Exception) {
            e.printStackTrace()
            return arrayListOf()
        }
    }

    private fun getEntityItem(json: JsonObject?): EntityItem? {
        try {
            return EntityItem().apply {
                // A key holding JSON null still passes the let, because get returns JsonNull, and
                // asString then throws, dropping the whole item.
                json?.get(KEY_NAME)?.let { name = it.asString }
                json?.get(KEY_FIRST_NAME)?.let { firstName = it.asString }
                json?.get(KEY_LAST_NAME)?.let { lastName = it.asString }
                json?.get(KEY_FLOOR)?.let { floor = it.asString }
                json?.get(KEY_NUMBER)?.let { number = it.asString }
                json?.get(KEY_ADDRESS)?.let { address = it.asString }
                json?.get(KEY_CROSS_STREET)?.let { crossStreet = it.asString }
                json?.get(KEY_POSTCODE)?.let { postcode = it.asString }
                json?.get(KEY_DISTRICT)?.let { district = it.asString }
                json?.get(KEY_TOWN)?.let { town = it.asString }
                json?.get(KEY_COUNTRY)?.let { country = it.asString }
                json?.get(KEY_TIMESTAMP)?.let {
                    // Read as epoch milliseconds, matching the Date.time written by setEntityItem.
                    timestamp = Date(it.asLong)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    fun setEntityItems(item: List<EntityItem>?): String? {
        // A null list gives null; an empty list gives "[]".
        item?.let { history ->
            val jsonArray = JsonArray()
            history.forEach { entity ->
                setEntityItem(entity)?.let { jsonArray.add(it) }
            }

            return jsonArray.toString()
        }

        return null
    }

    private fun setEntityItem(item: EntityItem?): JsonObject? {
        return item?.let { entity ->
            JsonObject().apply {
                entity.name?.let { addProperty(KEY_NAME, it) }
                entity.firstName?.let { addProperty(KEY_FIRST_NAME, it) }
                entity.lastName?.let { addProperty(KEY_LAST_NAME, it) }
                entity.floor?.let { addProperty(KEY_FLOOR, it) }
                entity.number?.let { addProperty(KEY_NUMBER, it) }
                entity.address?.let { addProperty(KEY_ADDRESS, it) }
                entity.crossStreet?.let { addProperty(KEY_CROSS_STREET, it) }
                entity.postcode?.let { addProperty(KEY_POSTCODE, it) }
                entity.district?.let { addProperty(KEY_DISTRICT, it) }
                entity.town?.let { addProperty(KEY_TOWN, it) }
                entity.country?.let { addProperty(KEY_COUNTRY, it) }
                entity.timestamp?.let { addProperty(KEY_TIMESTAMP, it.time) }
            }
        }
    }
}
