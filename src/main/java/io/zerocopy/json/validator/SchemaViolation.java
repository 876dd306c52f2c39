/*
 * Records one failed schema check: the JSON Pointer of the offending property, the rule that
 * failed, a severity, a message key with named arguments, and an optional plain-text message. The
 * constructors and the chaining setters fill these fields. getLocalizedMessage hands the whole
 * object to MessageFactory to render text for a locale, and getMessage fixes that locale to US
 * English. equals and hashCode cover all six fields, so two violations match only when their
 * arguments match too.
 */
package io.zerocopy.json.validator;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;

import io.zerocopy.json.schema.JsonSchemaV7;
import io.zerocopy.json.schema.SchemaUtils;
import io.zerocopy.json.schema.pointer.JsonPointerUtils;
import io.zerocopy.json.validator.messages.MessageFactory;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class SchemaViolation {
    public enum Severity {
        ERROR,
        WARNING,
        INFO
    }

    private String property;
    private JsonSchemaV7.Rule rule;
    private String messageKey;
    /**
     * Defaults to ERROR so that the no-arg constructor yields an error; the five-argument
     * constructor overwrites it, even with null.
     */
    private Severity severity = Severity.ERROR;
    /**
     * Stays null until the first putMessageArg call, so getMessageArgs can return null.
     */
    private Map<String, JsonNode> messageArgs;
    private String nonLocalizedMessage;

    public SchemaViolation() {
    }

    public SchemaViolation(List<String> propertyPath, JsonSchemaV7.Rule rule, String messageKey) {
        this(propertyPath, rule, Severity.ERROR, messageKey, null);
    }

    public SchemaViolation(List<String> propertyPath, JsonSchemaV7.Rule rule, Severity severity, String messageKey, String nonLocalizedMessage) {
        this();
        // implode joins the path segments into one pointer string, and only that string is kept,
        // not the list.
        this.property = JsonPointerUtils.implode(propertyPath);
        this.rule = rule;
        this.severity = severity;
        this.messageKey = messageKey;
        this.nonLocalizedMessage = nonLocalizedMessage;
    }

    public SchemaViolation propertyPath(List<String> propertyPath) {
        this.property = JsonPointerUtils.implode(propertyPath);
        return this;
    }

    public SchemaViolation severity(Severity severity) {
        this.severity = severity;
        return this;
    }

    public SchemaViolation nonLocalizedMessage(String nonLocalizedMessage) {
        this.nonLocalizedMessage = nonLocalizedMessage;
        return this;
    }

    @SuppressWarnings("WeakerAccess")
    public <T> SchemaViolation putMessageArg(String argName, T arg) {
        if (messageArgs == null) {
            // A TreeMap keeps arguments sorted by name, so toString and iteration order do not
            // depend on insertion order; reusing a name replaces the earlier value.
            messageArgs = new TreeMap<>();
        }
        // The argument is converted to a Jackson tree when it is stored, so equality and rendering
        // compare tree contents rather than the caller's object.
        messageArgs.put(argName, SchemaUtils.OBJECT_MAPPER.valueToTree(arg));
        return this;
    }

    public String getProperty() {
        return property;
    }

    public JsonSchemaV7.Rule getRule() {
        return rule;
    }

    public Map<String, JsonNode> getMessageArgs() {
        return messageArgs;
    }

    public Severity getSeverity() {
        return severity;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public String getNonLocalizedMessage() {
        return nonLocalizedMessage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requiring the exact class, not instanceof, means a subclass instance never equals a
        // plain SchemaViolation.
        if (o == null || SchemaViolation.class != o.getClass()) {
            return false;
        }
        SchemaViolation that = (SchemaViolation) o;
        return Objects.equals(property, that.property) &&
                rule == that.rule &&
                severity == that.severity &&
                Objects.equals(messageKey, that.messageKey) &&
                Objects.equals(messageArgs, that.messageArgs) &&
                Objects.equals(nonLocalizedMessage, that.nonLocalizedMessage);
    }

    @Override
    public int hashCode() {
        return Objects.hash(property, rule, severity, messageKey, messageArgs, nonLocalizedMessage);
    }

    @Override
    public String toString() {
        return "SchemaViolation{" +
                "property=" + property +
                ", rule=" + rule +
                ", severity=" + severity +
                ", messageKey='" + messageKey + '\'' +
                ", messageArgs=" + messageArgs +
                ", nonLocalizedMessage='" + nonLocalizedMessage + '\'' +
                '}';
    }

    public @JsonIgnore String getLocalizedMessage(Locale locale) {
        return MessageFactory.createMessage(locale, this).toString();
    }

    public @JsonIgnore String getLocalizedMessage() {
        return getLocalizedMessage(Locale.getDefault());
    }

    public @JsonIgnore String getMessage() {
        return getLocalizedMessage(Locale.US);
    }

}
