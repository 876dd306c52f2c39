/*
 * Stand-in for io.zerocopy.json:validator (not served): turns schema violations into localized
 * messages. Message texts come from a resource bundle ("validation_errors"), keyed by the
 * violation's message key; "{name}" in a text is replaced by the message argument of that name.
 */
package io.zerocopy.json.validator.messages;

import com.fasterxml.jackson.databind.JsonNode;

import io.zerocopy.json.validator.SchemaViolation;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;

public final class MessageFactory {
    public static final String BUNDLE_BASE_NAME = "validation_errors";

    private MessageFactory() {
    }

    /**
     * What a message is made from: a violation without its property.
     */
    public static class ErrorDescriptor {
        private final String messageKey;
        private final Map<String, JsonNode> messageArgs;
        private final String nonLocalizedMessage;
        private final SchemaViolation.Severity severity;

        public ErrorDescriptor(SchemaViolation violation) {
            this.messageKey = violation.getMessageKey();
            this.messageArgs = violation.getMessageArgs();
            this.nonLocalizedMessage = violation.getNonLocalizedMessage();
            this.severity = violation.getSeverity();
        }

        public String getMessageKey() {
            return messageKey;
        }

        public Map<String, JsonNode> getMessageArgs() {
            return messageArgs;
        }

        public String getNonLocalizedMessage() {
            return nonLocalizedMessage;
        }

        public SchemaViolation.Severity getSeverity() {
            return severity;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ErrorDescriptor)) {
                return false;
            }
            ErrorDescriptor that = (ErrorDescriptor) o;
            return Objects.equals(messageKey, that.messageKey) && Objects.equals(messageArgs, that.messageArgs)
                    && Objects.equals(nonLocalizedMessage, that.nonLocalizedMessage) && severity == that.severity;
        }

        @Override
        public int hashCode() {
            return Objects.hash(messageKey, messageArgs, nonLocalizedMessage, severity);
        }
    }

    /**
     * Groups the violations by property (a JSON pointer, or null); equal descriptors of one
     * property are kept once.
     */
    public static void coalesceErrors(Map<String, Set<ErrorDescriptor>> out, Collection<SchemaViolation> violations) {
        if (violations == null) {
            return;
        }
        for (SchemaViolation violation : violations) {
            Set<ErrorDescriptor> set = out.get(violation.getProperty());
            if (set == null) {
                set = new HashSet<>();
                out.put(violation.getProperty(), set);
            }
            set.add(new ErrorDescriptor(violation));
        }
    }

    public static CharSequence createMessage(Locale locale, SchemaViolation violation) {
        ResourceBundle bundle;
        try {
            bundle = ResourceBundle.getBundle(BUNDLE_BASE_NAME, locale);
        } catch (MissingResourceException e) {
            bundle = null;
        }
        return createMessage(bundle, new ErrorDescriptor(violation));
    }

    /**
     * A non-localized message is used as it is. Otherwise the bundle's text for the message key,
     * or the key itself when the bundle has none, with its arguments filled in.
     */
    public static CharSequence createMessage(ResourceBundle bundle, ErrorDescriptor descriptor) {
        if (descriptor.getNonLocalizedMessage() != null) {
            return descriptor.getNonLocalizedMessage();
        }
        String key = descriptor.getMessageKey();
        String pattern = key;
        if (bundle != null && key != null && bundle.containsKey(key)) {
            pattern = bundle.getString(key);
        }
        StringBuilder sb = new StringBuilder(pattern == null ? "" : pattern);
        if (descriptor.getMessageArgs() != null) {
            for (Map.Entry<String, JsonNode> arg : descriptor.getMessageArgs().entrySet()) {
                String placeholder = "{" + arg.getKey() + "}";
                JsonNode value = arg.getValue();
                String text = value == null ? "null" : value.isValueNode() ? value.asText() : value.toString();
                for (int i = sb.indexOf(placeholder); i >= 0; i = sb.indexOf(placeholder, i + text.length())) {
                    sb.replace(i, i + placeholder.length(), text);
                }
            }
        }
        return sb;
    }
}
