/*
 * Reads an enumerator's constraints JSON and derives a PropertyConstraint for each entry field
 * from its entrySchema node, which is shaped like a JSON Schema. getPropertyConstraints parses the
 * schema once through getEntrySchema, then calls getPropertyConstraint for every Property with the
 * JSON key it maps to. That method first collects type, const, default and bound values under
 * properties, then searches the required array to choose the Constraint level. Apart from the
 * injected Gson, nothing is kept between calls.
 */
package ch.abacus.android.abaclik3.libs.helpers.propertyConstraints

import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik3.libs.helpers.propertyConstraints.PropertyConstraint.Constraint
import ch.abacus.android.lib.gson.GsonUtils
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import org.koin.core.KoinComponent
import org.koin.core.inject

class PropertyConstraintManager : KoinComponent {

    /**
     * Resolved through Koin on first access and used only to parse the constraints string.
     */
    private val gson: Gson by inject()

    /**
     * Fills all 14 Property keys every time; with a null enumerator or no entrySchema node, each
     * value is a fresh PropertyConstraint with UNSPECIFIED and no other fields set.
     */
    fun getPropertyConstraints(enumerator: Enumerator?): HashMap<Property, PropertyConstraint?> {
        val result = HashMap<Property, PropertyConstraint?>()
        val entrySchema = getEntrySchema(enumerator)

        result[Property.PROJECT] = getPropertyConstraint(entrySchema, "project")
        result[Property.WORK_PACKAGE] = getPropertyConstraint(entrySchema, "workPackage")
        result[Property.ACTIVITY_TYPE] = getPropertyConstraint(entrySchema, "activityType")
        result[Property.EXPENSE_TYPE] = getPropertyConstraint(entrySchema, "expenseType")
        result[Property.PAYMENT_MEDIUM] = getPropertyConstraint(entrySchema, "paymentMedium")
        result[Property.START] = getPropertyConstraint(entrySchema, "start")
        result[Property.END] = getPropertyConstraint(entrySchema, "end")
        result[Property.LOCATION] = getPropertyConstraint(entrySchema, "location")
        result[Property.COMMENT] = getPropertyConstraint(entrySchema, "comment")
        result[Property.INTERNAL_COMMENT] = getPropertyConstraint(entrySchema, "internalComment")
        result[Property.EXTERNAL_COMMENT] = getPropertyConstraint(entrySchema, "externalComment")
        result[Property.ATTACHMENTS] = getPropertyConstraint(entrySchema, "attachments")
        result[Property.AMOUNT] = getPropertyConstraint(entrySchema, "amount")
        result[Property.QUANTITY] = getPropertyConstraint(entrySchema, "quantity")

        return result
    }

    /**
     * The type is examined before the required array because a type allowing only null yields NONE
     * even when the key is listed as required.
     */
    private fun getPropertyConstraint(entrySchema: JsonObject?, property: String): PropertyConstraint {
        val result = PropertyConstraint()

        val properties = entrySchema?.get(NODE_PROPERTIES)

        val required = entrySchema?.get(NODE_REQUIRED)
        var propertyFound = false
        var typeWithoutNull = false

        if (properties != null) {
            // A properties node that is not an object is treated like a missing key, yet the
            // node's presence still leads to OPTIONAL further down.
            val element = if (properties.isJsonObject) properties.asJsonObject.getAsJsonObject(property) else null

            if (element != null) {
                val type = element[NODE_PROPERTY_TYPE]
                val constant = element[NODE_PROPERTY_CONSTANT]
                val default = element[NODE_PROPERTY_DEFAULT]
                val minLength = element[NODE_PROPERTY_MIN_LENGTH]
                val maxLength = element[NODE_PROPERTY_MAX_LENGTH]
                val minimum = element[NODE_PROPERTY_MINIMUM]
                val maximum = element[NODE_PROPERTY_MAXIMUM]

                if (type != null) {

                    // Determine if null exists
                    var nullFound = false
                    var otherTypeFound = false
                    // The loop stops early once both a "null" entry and some other type have been
                    // seen, since the outcome can no longer change.
                    if (type is JsonArray) {
                        // With arrays the type can have multiple values.
                        if (type.size() > 0) {
                            for (typeItem in type) {
                                if (typeItem.isJsonPrimitive && typeItem.asString == "null") {
                                    nullFound = true
                                } else {
                                    otherTypeFound = true
                                }
                                if (nullFound && otherTypeFound) {
                                    break
                                }
                            }
                        } else {
                            // As there is no item in the list it is the same as
                            // if there was a "null" item without any other.
                            nullFound = true
                        }
                    } else {
                        // Case of a simple type not an array
                        if (type.isJsonPrimitive && type.asString == "null") {
                            nullFound = true
                        } else {
                            otherTypeFound = true
                        }
                    }

                    // Examples: ["string","null"] or "integer" gives false, while "null" alone or
                    // an empty array gives true.
                    typeWithoutNull = nullFound && !otherTypeFound
                }

                // Set results
                if (constant != null) {
                    // The flag is set whenever the const key is present, so a JSON null or object
                    // value still marks the property constant, with constantValue left null.
                    result.constant = true
                    result.constantValue = if (constant.isJsonPrimitive) constant.asString else null
                }
                if (default != null) {
                    result.defaultValue = if (default.isJsonPrimitive) default.asString else null
                }
                if (minLength != null) {
                    // All four bounds are read as whole numbers through asInt.
                    result.minLength = minLength.asInt
                }
                if (maxLength != null) {
                    result.maxLength = maxLength.asInt
                }
                if (minimum != null) {
                    result.minimum = minimum.asInt
                }
                if (maximum != null) {
                    result.maximum = maximum.asInt
                }
            }
        }

        // Determine constraint
        if (required != null && required.isJsonArray) {
            val requiredArray = required.asJsonArray
            requiredArray?.forEach {
                val requiredItem: JsonElement? = if(it.asString == property) it else null

                if (requiredItem != null) {
                    propertyFound = true
                    // propertyFound has just been set to true here, so the outcome is NONE for a
                    // null-only type and MANDATORY otherwise.
                    result.constraint = when {
                        typeWithoutNull -> Constraint.NONE
                        propertyFound -> Constraint.MANDATORY
                        properties != null -> {
                            Constraint.OPTIONAL
                        }
                        else -> {
                            Constraint.UNSPECIFIED
                        }
                    }
                    return result
                }
            }
        }
        // Reached only when the key is not in required, so propertyFound is still false: NONE for
        // a null-only type, OPTIONAL whenever a properties node exists (even if this key is absent
        // from it), otherwise UNSPECIFIED.
        result.constraint = when {
            typeWithoutNull -> Constraint.NONE
            propertyFound -> Constraint.MANDATORY
            properties != null -> {
                Constraint.OPTIONAL
            }
            else -> {
                Constraint.UNSPECIFIED
            }
        }

        return result
    }

    private fun getEntrySchema(enumerator: Enumerator?): JsonObject? {
        // A null enumerator yields a null schema, which getPropertyConstraint turns into
        // UNSPECIFIED for every property.
        val constraints = if (enumerator != null) gson.fromJson(enumerator.constraints, JsonObject::class.java) else null

        return constraints?.let {
            // Picks out the entrySchema node through GsonUtils.optJsonObject.
            GsonUtils.optJsonObject(gson, it, JsonObject::class.java, NODE_ENTRY_SCHEMA)
        }
    }

    /**
     * getPropertyConstraints maps each entry to a camelCase JSON key, for example PAYMENT_MEDIUM
     * to "paymentMedium".
     */
    enum class Property {
        PROJECT, WORK_PACKAGE, ACTIVITY_TYPE, EXPENSE_TYPE, START, END, LOCATION, COMMENT, INTERNAL_COMMENT, EXTERNAL_COMMENT, ATTACHMENTS, PAYMENT_MEDIUM, AMOUNT, QUANTITY
    }

    companion object {
        /**
         * Node names looked up in the constraints JSON; the constant flag comes from the "const"
         * key.
         */
        private const val NODE_REQUIRED = "required"
        private const val NODE_ENTRY_SCHEMA = "entrySchema"
        private const val NODE_PROPERTIES = "properties"

        private const val NODE_PROPERTY_TYPE = "type"
        private const val NODE_PROPERTY_CONSTANT = "const"
        private const val NODE_PROPERTY_DEFAULT = "default"
        private const val NODE_PROPERTY_MIN_LENGTH = "minLength"
        private const val NODE_PROPERTY_MAX_LENGTH = "maxLength"
        private const val NODE_PROPERTY_MINIMUM = "minimum"
        private const val NODE_PROPERTY_MAXIMUM = "maximum"

    }

}
