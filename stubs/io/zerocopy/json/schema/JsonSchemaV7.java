/*
 * Stand-in for io.zerocopy.json:schema (JSON Schema draft 7), which no registry serves: the schema
 * types and the rules (keywords) a violation can name.
 */
package io.zerocopy.json.schema;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public final class JsonSchemaV7 {

    private JsonSchemaV7() {
    }

    /**
     * The value of the "type" keyword.
     */
    public enum Type {
        NULL, BOOLEAN, OBJECT, ARRAY, NUMBER, INTEGER, STRING;

        @JsonValue
        public String keyword() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }

        @JsonCreator
        public static Type fromKeyword(String keyword) {
            for (Type t : values()) {
                if (t.keyword().equals(keyword)) {
                    return t;
                }
            }
            return null;
        }
    }

    /**
     * The validation keyword a violation breaks.
     */
    public enum Rule {
        FALSE_SCHEMA("false"), TYPE("type"), ENUM("enum"), CONST("const"), MULTIPLE_OF("multipleOf"),
        MAXIMUM("maximum"), EXCLUSIVE_MAXIMUM("exclusiveMaximum"), MINIMUM("minimum"),
        EXCLUSIVE_MINIMUM("exclusiveMinimum"), MAX_LENGTH("maxLength"), MIN_LENGTH("minLength"),
        PATTERN("pattern"), ADDITIONAL_ITEMS("additionalItems"), MAX_ITEMS("maxItems"), MIN_ITEMS("minItems"),
        UNIQUE_ITEMS("uniqueItems"), CONTAINS("contains"), MAX_PROPERTIES("maxProperties"),
        MIN_PROPERTIES("minProperties"), REQUIRED("required"), ADDITIONAL_PROPERTIES("additionalProperties"),
        DEPENDENCIES("dependencies"), PROPERTY_NAMES("propertyNames"), ANY_OF("anyOf"), ONE_OF("oneOf"),
        NOT("not"), REF("$ref");

        private final String keyword;

        Rule(String keyword) {
            this.keyword = keyword;
        }

        public String keyword() {
            return keyword;
        }

        /**
         * The message key of the rule, e.g. "validation.maxLength".
         */
        public String messageKey() {
            return "validation." + keyword;
        }
    }
}
