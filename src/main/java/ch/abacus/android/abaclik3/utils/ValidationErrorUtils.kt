/*
 * Stores a list of schema violations on a BaseItem as a JSON string in its validationError field,
 * reads that string back into violations, and turns the violations into display messages through
 * ApiHelper.getLastErrors. Those messages are then joined into an HTML bullet list. The mapper and
 * helper are Koin-injected lazily, so they are first resolved when used. Until setValidationErrors
 * has written the field, reading returns an empty collection. Any Jackson failure is rethrown
 * unchecked as a RuntimeException.
 */
package ch.abacus.android.abaclik3.utils

import android.content.Context
import ch.abacus.android.abaclik2.api.clik.ApiHelper
import ch.abacus.android.abaclik3.libs.data.BaseItem
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import io.zerocopy.json.validator.SchemaViolation
import java.io.IOException
import org.koin.core.KoinComponent
import org.koin.core.inject

object ValidationErrorUtils : KoinComponent {

    private val apiHelper: ApiHelper by inject()
    private val objectMapper: ObjectMapper by inject()

    fun setValidationErrors(baseItem: BaseItem, validationErrors: Collection<SchemaViolation>?) {
        try {
            var errors = validationErrors
            // A null input is stored as an empty JSON array, "[]", rather than as JSON null.
            if (errors == null) {
                errors = emptyList()
            }

            val serializedErrors = objectMapper.writeValueAsString(errors)
            baseItem.validationError = serializedErrors
        } catch (e: JsonProcessingException) {
            throw RuntimeException(e)
        }
    }

    fun getValidationErrors(baseItem: BaseItem): Collection<SchemaViolation> {
        try {
            val validationError = baseItem.validationError
            // A null or empty string means no errors, and a stored "[]" parses to an empty list.
            return if (validationError != null && validationError.isNotEmpty()) {
                // The TypeReference keeps the element type, so each entry is decoded as a
                // SchemaViolation rather than as a generic map.
                objectMapper.readValue<ArrayList<SchemaViolation>>(
                    validationError,
                    object : TypeReference<ArrayList<SchemaViolation>>() {}
                )
            } else {
                emptyList()
            }
        } catch (e: IOException) {
            throw RuntimeException(e)
        }
    }

    private fun getValidationErrorsAsStringList(context: Context?, item: BaseItem): List<String> {
        val errors = getValidationErrors(item)
        // The message text comes from ApiHelper.getLastErrors, which gets the item's account id
        // along with the violations.
        return apiHelper.getLastErrors(context, errors, item.account.id)
    }

    /**
     * Builds HTML: a bullet entity before each message and <br/> between messages. Errors "a" and
     * "b" give "&#8226; a<br/>&#8226; b", and no errors give "".
     */
    fun getValidationErrorsAsBulletListString(context: Context?, baseItem: BaseItem): String {
        var validationErrors = ""
        for (error in getValidationErrorsAsStringList(context, baseItem)) {
            // The separator is added only once some text exists, so the result never starts with a
            // break.
            if (validationErrors.isNotEmpty()) {
                validationErrors += "<br/>"
            }
            validationErrors += "&#8226; $error"
        }
        return validationErrors
    }
}
