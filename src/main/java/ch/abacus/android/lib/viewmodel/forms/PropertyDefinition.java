package ch.abacus.android.lib.viewmodel.forms;

import io.zerocopy.json.schema.JsonSchemaV7;

import java.io.Serializable;
import java.util.Set;

/**
 * Describes a property a form shows without a field of its own (a user field, for instance):
 * its name, label and JSON type, whether it may be empty, the length of a string, the digits of a
 * number, its default value and, when it is picked from a list, the values to pick from.
 */
public class PropertyDefinition<T extends Serializable> {
    public final String name;
    public final String label;
    public final JsonSchemaV7.Type type;
    public final boolean nullable;
    /** The greatest length of a string, or null. */
    public final Integer maxLength;
    /** The count of all digits of a number, or -1. */
    public final int precision;
    /** The count of fraction digits of a number, or -1. */
    public final int scale;
    public T defaultValue;
    /** The values to pick from, or null when any value may be entered. */
    public Set<Object> enumeration;

    public PropertyDefinition(String name, String label, JsonSchemaV7.Type type, boolean nullable) {
        this(name, label, type, nullable, null, -1, -1);
    }

    public PropertyDefinition(String name, String label, JsonSchemaV7.Type type, boolean nullable, Integer maxLength) {
        this(name, label, type, nullable, maxLength, -1, -1);
    }

    public PropertyDefinition(String name, String label, JsonSchemaV7.Type type, boolean nullable, int precision, int scale) {
        this(name, label, type, nullable, null, precision, scale);
    }

    private PropertyDefinition(String name, String label, JsonSchemaV7.Type type, boolean nullable, Integer maxLength, int precision, int scale) {
        this.name = name;
        this.label = label;
        this.type = type;
        this.nullable = nullable;
        this.maxLength = maxLength;
        this.precision = precision;
        this.scale = scale;
    }
}
