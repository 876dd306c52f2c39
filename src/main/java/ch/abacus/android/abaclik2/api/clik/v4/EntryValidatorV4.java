package ch.abacus.android.abaclik2.api.clik.v4;

import android.content.Context;

import ch.abacus.android.abaclik2.api.ValidationResult;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.validation.PropertyConstraint;
import ch.abacus.api.gen.clik.v4.client.retrofit2.handler.JSON;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EnumeratorConstraints;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Entry;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.TripExpense;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.UserFieldDefinition;
import ch.abacus.api.impl.clik.v4.client_retrofit2.util.ApiUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.gson.Gson;

import io.zerocopy.json.schema.SchemaUtils;
import io.zerocopy.json.schema.document.SchemaReference;
import io.zerocopy.json.schema.pointer.JsonPointerUtils;
import io.zerocopy.json.validator.SchemaValidator;
import io.zerocopy.json.validator.SchemaViolation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks v4 entries against the schemas the server gives in the constraints of the enumerators an
 * entry refers to (project, service code, ...) and in the definitions of its user fields.
 */
public class EntryValidatorV4 {

    private static final Gson GSON = JSON.createGson().create();

    /**
     * Entry fields that hold the id of an enumerator, with the enumeration of that enumerator.
     */
    private static final Map<String, EnumerationType> ENUMERATOR_FIELDS = new LinkedHashMap<>();

    static {
        ENUMERATOR_FIELDS.put("project", EnumerationType.PROJECT);
        ENUMERATOR_FIELDS.put("workPackage", EnumerationType.WORK_PACKAGE);
        ENUMERATOR_FIELDS.put("activityType", EnumerationType.SERVICE_CODE);
        ENUMERATOR_FIELDS.put("expenseType", EnumerationType.EXPENSE_TYPE);
        ENUMERATOR_FIELDS.put("absenceType", EnumerationType.ABSENCE_TYPE);
        ENUMERATOR_FIELDS.put("creditCard", EnumerationType.CREDIT_CARD);
    }

    private static final String USER_FIELDS = "userFields";

    /**
     * The entry as the server sees it (its JSON).
     */
    private static JsonNode toTree(Object model) throws IOException {
        return SchemaUtils.OBJECT_MAPPER.readTree(GSON.toJson(model));
    }

    /**
     * One schema for the entry: all entry schemas of the enumerators it refers to (allOf), and the
     * schema of each of its user fields under /properties/userFields/properties.
     */
    public SchemaReference loadMergedSchema(Entry entry, ApiUtils.ConstraintLoadCallback callback) throws Exception {
        final JsonNode entryTree = toTree(entry);
        final ObjectNode schema = SchemaUtils.OBJECT_MAPPER.createObjectNode();
        final ArrayNode allOf = schema.putArray("allOf");
        for (Map.Entry<String, EnumerationType> field : ENUMERATOR_FIELDS.entrySet()) {
            final JsonNode id = entryTree.get(field.getKey());
            if (id != null && id.isTextual()) {
                // a trip expense's expense type is one of the trip expense types
                final EnumerationType enumeration = entry instanceof TripExpense && field.getValue() == EnumerationType.EXPENSE_TYPE
                        ? EnumerationType.TRIP_EXPENSE_TYPE : field.getValue();
                final EnumeratorConstraints constraints = callback.loadConstraints(enumeration, id.textValue());
                if (constraints != null && constraints.getEntrySchema() != null) {
                    allOf.add(toTree(constraints.getEntrySchema()));
                }
            }
        }
        if (entry.getUserFields() != null) {
            final ObjectNode userFieldSchemas = schema.putObject("properties").putObject(USER_FIELDS).putObject("properties");
            for (String userFieldId : entry.getUserFields().keySet()) {
                final UserFieldDefinition definition = callback.loadUserFieldDefinition(userFieldId);
                if (definition != null && definition.getSchema() != null) {
                    userFieldSchemas.set(userFieldId, toTree(definition.getSchema()));
                }
            }
        }
        return new SchemaReference(schema);
    }

    /**
     * Adds the entry's violations to the result; those of its user fields only with checkUserFields.
     */
    public void validateEntry(ValidationResult result, Entry entry, boolean checkUserFields, ApiUtils.ConstraintLoadCallback callback) throws Exception {
        final SchemaReference schema = loadMergedSchema(entry, callback);
        if (!checkUserFields) {
            ((ObjectNode) schema.getDocument()).remove("properties");
        }
        result.schemaViolations.addAll(new SchemaValidator().validate(schema, toTree(entry)));
        result.schemaDocument = schema.getDocument();
        final List<JsonNode> parts = new ArrayList<>();
        parts.add(schema.resolve());
        for (JsonNode part : schema.resolve().path("allOf")) {
            parts.add(part);
        }
        for (JsonNode part : parts) {
            for (JsonNode name : part.path("required")) {
                result.requiredProperties.add(JsonPointerUtils.implode(Collections.singletonList(name.asText())));
            }
        }
    }

    /**
     * How the schema constrains each entry property: required, not allowed (false schema), fixed to
     * one value (const); all others stay unspecified.
     */
    public ItemManager.ConstraintMap getItemConstraints(SchemaReference schema) {
        final ItemManager.ConstraintMap result = new ItemManager.ConstraintMap();
        if (schema == null) {
            return result;
        }
        final List<JsonNode> parts = new ArrayList<>();
        parts.add(schema.resolve());
        for (JsonNode part : schema.resolve().path("allOf")) {
            parts.add(part);
        }
        for (JsonNode part : parts) {
            final Iterator<Map.Entry<String, JsonNode>> properties = part.path("properties").fields();
            while (properties.hasNext()) {
                final Map.Entry<String, JsonNode> property = properties.next();
                final JsonNode propertySchema = property.getValue();
                if (propertySchema.isBoolean() && !propertySchema.booleanValue()) {
                    result.put(property.getKey(), new PropertyConstraint(PropertyConstraint.LinkConstraint.NONE));
                } else if (propertySchema.has("const")) {
                    final JsonNode value = propertySchema.get("const");
                    result.put(property.getKey(), new PropertyConstraint(PropertyConstraint.LinkConstraint.AUTOMATIC, true, value.isNull() ? null : value.asText()));
                }
            }
            for (JsonNode required : part.path("required")) {
                final PropertyConstraint known = result.containsKey(required.asText()) ? result.get(required.asText()) : null;
                if (known == null || known.condition != PropertyConstraint.LinkConstraint.NONE) {
                    result.put(required.asText(), new PropertyConstraint(PropertyConstraint.LinkConstraint.REQUIRED,
                            known != null && known.constant, known != null ? known.constantValue : null));
                }
            }
        }
        return result;
    }

    /**
     * One line per violation: the property's name for the user, then the message.
     */
    public void flattenValidationErrors(Context context, ApiUtils.ConstraintLoadCallback callback, List<String> out, Collection<SchemaViolation> violations) {
        for (SchemaViolation violation : violations) {
            final String property = violation.getProperty();
            final String message = violation.getLocalizedMessage();
            if (property == null || property.isEmpty()) {
                out.add(message);
            } else {
                final CharSequence name = getPropertyTranslation(context, callback, property);
                out.add((name != null ? name : property) + ": " + message);
            }
        }
    }

    /**
     * The name of an entry property (a JSON pointer such as "/project" or "/userFields/7") for the
     * user: a user field's label, else the app's string of that name, else null (no translation: the
     * forms keep their own hints).
     */
    public static CharSequence getPropertyTranslation(Context context, ApiUtils.ConstraintLoadCallback callback, String property) {
        final List<String> segments = new ArrayList<>();
        JsonPointerUtils.split(segments, property);
        if (segments.size() >= 2 && USER_FIELDS.equals(segments.get(0))) {
            try {
                final UserFieldDefinition definition = callback.loadUserFieldDefinition(segments.get(1));
                if (definition != null && definition.getLabel() != null) {
                    return definition.getLabel();
                }
            } catch (RuntimeException e) {
                // unknown user field: fall back to the property
            }
            return property;
        }
        if (!segments.isEmpty()) {
            final String name = segments.get(0).replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase();
            final int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
            if (id != 0) {
                return context.getString(id);
            }
        }
        return null;
    }
}
