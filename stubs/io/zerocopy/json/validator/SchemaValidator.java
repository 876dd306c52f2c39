/*
 * Stand-in for io.zerocopy.json:validator (not served): validates a JSON document (a Jackson tree)
 * against a JSON Schema draft 7 schema and reports every violation with the JSON pointer of the
 * property it concerns. "format" is taken as an annotation only; "$ref" is followed inside the
 * schema's own document.
 */
package io.zerocopy.json.validator;

import com.fasterxml.jackson.databind.JsonNode;

import io.zerocopy.json.schema.JsonSchemaV7.Rule;
import io.zerocopy.json.schema.JsonSchemaV7.Type;
import io.zerocopy.json.schema.document.SchemaReference;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Resolves the schema at the reference's pointer and checks the Jackson value against it. It
 * recurses into subschemas through references built by appending pointer segments, and copies the
 * instance path for each child so every violation keeps its own path. A true or unresolvable
 * schema accepts anything, false adds one violation, "$ref" replaces its whole schema, and a type
 * mismatch skips every other keyword at that level. anyOf, oneOf, not, contains, propertyNames and
 * if test subschemas through isValid, a separate full validation whose violations are dropped, so
 * only one summary violation is reported. Integers include decimals such as 2.0.
 */
public class SchemaValidator {

    public List<SchemaViolation> validate(SchemaReference schema, JsonNode instance) {
        List<SchemaViolation> out = new ArrayList<>();
        validate(schema, instance, new ArrayList<String>(), out);
        return out;
    }

    private void validate(SchemaReference ref, JsonNode value, List<String> path, List<SchemaViolation> out) {
        JsonNode s = ref.resolve();
        if (s.isMissingNode() || (s.isBoolean() && s.booleanValue())) {
            return;
        }
        if (s.isBoolean()) {
            out.add(new SchemaViolation(path, Rule.FALSE_SCHEMA, Rule.FALSE_SCHEMA.messageKey()));
            return;
        }
        if (s.has("$ref")) {
            validate(ref.resolveRef(s.get("$ref").asText()), value, path, out);
            return;
        }
        if (s.has("type") && !matchesType(s.get("type"), value)) {
            out.add(violation(path, Rule.TYPE, "expected", s.get("type")));
            return;
        }
        if (s.has("enum")) {
            boolean found = false;
            for (JsonNode option : s.get("enum")) {
                found |= same(option, value);
            }
            if (!found) {
                out.add(violation(path, Rule.ENUM, "allowed", s.get("enum")));
            }
        }
        if (s.has("const") && !same(s.get("const"), value)) {
            out.add(violation(path, Rule.CONST, "expected", s.get("const")));
        }
        if (value.isNumber()) {
            checkNumber(s, value.decimalValue(), path, out);
        } else if (value.isTextual()) {
            String text = value.textValue();
            int length = text.codePointCount(0, text.length());
            if (s.has("maxLength") && length > s.get("maxLength").asInt()) {
                out.add(violation(path, Rule.MAX_LENGTH, "limit", s.get("maxLength")));
            }
            if (s.has("minLength") && length < s.get("minLength").asInt()) {
                out.add(violation(path, Rule.MIN_LENGTH, "limit", s.get("minLength")));
            }
            if (s.has("pattern") && !Pattern.compile(s.get("pattern").asText()).matcher(text).find()) {
                out.add(violation(path, Rule.PATTERN, "pattern", s.get("pattern")));
            }
        } else if (value.isArray()) {
            checkArray(ref, s, value, path, out);
        } else if (value.isObject()) {
            checkObject(ref, s, value, path, out);
        }
        checkCombinations(ref, s, value, path, out);
    }

    private void checkNumber(JsonNode s, BigDecimal n, List<String> path, List<SchemaViolation> out) {
        if (s.has("multipleOf") && n.remainder(s.get("multipleOf").decimalValue()).signum() != 0) {
            out.add(violation(path, Rule.MULTIPLE_OF, "limit", s.get("multipleOf")));
        }
        if (s.has("maximum") && n.compareTo(s.get("maximum").decimalValue()) > 0) {
            out.add(violation(path, Rule.MAXIMUM, "limit", s.get("maximum")));
        }
        if (s.has("exclusiveMaximum") && n.compareTo(s.get("exclusiveMaximum").decimalValue()) >= 0) {
            out.add(violation(path, Rule.EXCLUSIVE_MAXIMUM, "limit", s.get("exclusiveMaximum")));
        }
        if (s.has("minimum") && n.compareTo(s.get("minimum").decimalValue()) < 0) {
            out.add(violation(path, Rule.MINIMUM, "limit", s.get("minimum")));
        }
        if (s.has("exclusiveMinimum") && n.compareTo(s.get("exclusiveMinimum").decimalValue()) <= 0) {
            out.add(violation(path, Rule.EXCLUSIVE_MINIMUM, "limit", s.get("exclusiveMinimum")));
        }
    }

    private void checkArray(SchemaReference ref, JsonNode s, JsonNode value, List<String> path, List<SchemaViolation> out) {
        JsonNode items = s.get("items");
        for (int i = 0; i < value.size(); i++) {
            String itemsPointer = null;
            if (items != null && items.isArray()) {
                if (i < items.size()) {
                    itemsPointer = "/items/" + i;
                } else if (s.has("additionalItems")) {
                    itemsPointer = "/additionalItems";
                }
            } else if (items != null) {
                itemsPointer = "/items";
            }
            if (itemsPointer != null) {
                validate(child(ref, itemsPointer), value.get(i), with(path, Integer.toString(i)), out);
            }
        }
        if (s.has("maxItems") && value.size() > s.get("maxItems").asInt()) {
            out.add(violation(path, Rule.MAX_ITEMS, "limit", s.get("maxItems")));
        }
        if (s.has("minItems") && value.size() < s.get("minItems").asInt()) {
            out.add(violation(path, Rule.MIN_ITEMS, "limit", s.get("minItems")));
        }
        if (s.path("uniqueItems").asBoolean(false)) {
            Set<JsonNode> seen = new HashSet<>();
            for (JsonNode item : value) {
                if (!seen.add(normalized(item))) {
                    out.add(new SchemaViolation(path, Rule.UNIQUE_ITEMS, Rule.UNIQUE_ITEMS.messageKey()));
                    break;
                }
            }
        }
        if (s.has("contains")) {
            boolean found = false;
            for (int i = 0; i < value.size() && !found; i++) {
                found = isValid(child(ref, "/contains"), value.get(i));
            }
            if (!found) {
                out.add(new SchemaViolation(path, Rule.CONTAINS, Rule.CONTAINS.messageKey()));
            }
        }
    }

    private void checkObject(SchemaReference ref, JsonNode s, JsonNode value, List<String> path, List<SchemaViolation> out) {
        if (s.has("maxProperties") && value.size() > s.get("maxProperties").asInt()) {
            out.add(violation(path, Rule.MAX_PROPERTIES, "limit", s.get("maxProperties")));
        }
        if (s.has("minProperties") && value.size() < s.get("minProperties").asInt()) {
            out.add(violation(path, Rule.MIN_PROPERTIES, "limit", s.get("minProperties")));
        }
        for (JsonNode name : s.path("required")) {
            JsonNode property = value.get(name.asText());
            if (property == null || property.isNull()) {
                out.add(new SchemaViolation(with(path, name.asText()), Rule.REQUIRED, Rule.REQUIRED.messageKey()));
            }
        }
        Iterator<Map.Entry<String, JsonNode>> fields = value.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            String name = field.getKey();
            String escaped = name.replace("~", "~0").replace("/", "~1");
            List<String> fieldPath = with(path, name);
            boolean matched = false;
            if (s.path("properties").has(name)) {
                matched = true;
                validate(child(ref, "/properties/" + escaped), field.getValue(), fieldPath, out);
            }
            Iterator<String> patterns = s.path("patternProperties").fieldNames();
            while (patterns.hasNext()) {
                String pattern = patterns.next();
                if (Pattern.compile(pattern).matcher(name).find()) {
                    matched = true;
                    validate(child(ref, "/patternProperties/" + pattern.replace("~", "~0").replace("/", "~1")), field.getValue(), fieldPath, out);
                }
            }
            if (!matched && s.has("additionalProperties")) {
                if (s.get("additionalProperties").isBoolean() && !s.get("additionalProperties").booleanValue()) {
                    out.add(new SchemaViolation(fieldPath, Rule.ADDITIONAL_PROPERTIES, Rule.ADDITIONAL_PROPERTIES.messageKey()));
                } else {
                    validate(child(ref, "/additionalProperties"), field.getValue(), fieldPath, out);
                }
            }
            if (s.has("propertyNames") && !isValid(child(ref, "/propertyNames"), com.fasterxml.jackson.databind.node.TextNode.valueOf(name))) {
                out.add(new SchemaViolation(fieldPath, Rule.PROPERTY_NAMES, Rule.PROPERTY_NAMES.messageKey()));
            }
            JsonNode dependency = s.path("dependencies").get(name);
            if (dependency != null && dependency.isArray()) {
                for (JsonNode needed : dependency) {
                    if (!value.has(needed.asText())) {
                        out.add(violation(with(path, needed.asText()), Rule.DEPENDENCIES, "property", field.getKey()));
                    }
                }
            } else if (dependency != null) {
                validate(child(ref, "/dependencies/" + escaped), value, path, out);
            }
        }
    }

    private void checkCombinations(SchemaReference ref, JsonNode s, JsonNode value, List<String> path, List<SchemaViolation> out) {
        for (int i = 0; i < s.path("allOf").size(); i++) {
            validate(child(ref, "/allOf/" + i), value, path, out);
        }
        if (s.has("anyOf")) {
            boolean any = false;
            for (int i = 0; i < s.get("anyOf").size() && !any; i++) {
                any = isValid(child(ref, "/anyOf/" + i), value);
            }
            if (!any) {
                out.add(new SchemaViolation(path, Rule.ANY_OF, Rule.ANY_OF.messageKey()));
            }
        }
        if (s.has("oneOf")) {
            int valid = 0;
            for (int i = 0; i < s.get("oneOf").size(); i++) {
                valid += isValid(child(ref, "/oneOf/" + i), value) ? 1 : 0;
            }
            if (valid != 1) {
                out.add(violation(path, Rule.ONE_OF, "matches", valid));
            }
        }
        if (s.has("not") && isValid(child(ref, "/not"), value)) {
            out.add(new SchemaViolation(path, Rule.NOT, Rule.NOT.messageKey()));
        }
        if (s.has("if")) {
            String branch = isValid(child(ref, "/if"), value) ? "/then" : "/else";
            if (s.has(branch.substring(1))) {
                validate(child(ref, branch), value, path, out);
            }
        }
    }

    public boolean isValid(SchemaReference schema, JsonNode value) {
        return validate(schema, value).isEmpty();
    }

    private static boolean matchesType(JsonNode type, JsonNode value) {
        if (type.isArray()) {
            for (JsonNode t : type) {
                if (matchesType(t, value)) {
                    return true;
                }
            }
            return false;
        }
        Type t = Type.fromKeyword(type.asText());
        if (t == null) {
            return true;
        }
        switch (t) {
            case NULL:
                return value.isNull();
            case BOOLEAN:
                return value.isBoolean();
            case OBJECT:
                return value.isObject();
            case ARRAY:
                return value.isArray();
            case NUMBER:
                return value.isNumber();
            case INTEGER:
                return value.isIntegralNumber() || (value.isNumber() && value.decimalValue().stripTrailingZeros().scale() <= 0);
            default:
                return value.isTextual();
        }
    }

    /**
     * Numbers compare by value (1 equals 1.0), everything else structurally.
     */
    private static boolean same(JsonNode a, JsonNode b) {
        return normalized(a).equals(normalized(b));
    }

    private static JsonNode normalized(JsonNode node) {
        if (node.isNumber()) {
            return com.fasterxml.jackson.databind.node.DecimalNode.valueOf(node.decimalValue().stripTrailingZeros());
        }
        return node;
    }

    private static SchemaReference child(SchemaReference ref, String pointer) {
        return new SchemaReference(ref.getDocument(), ref.getPointer() + pointer);
    }

    private static List<String> with(List<String> path, String segment) {
        List<String> result = new ArrayList<>(path);
        result.add(segment);
        return result;
    }

    private static SchemaViolation violation(List<String> path, Rule rule, String argName, Object arg) {
        return new SchemaViolation(path, rule, rule.messageKey()).putMessageArg(argName, arg);
    }
}
