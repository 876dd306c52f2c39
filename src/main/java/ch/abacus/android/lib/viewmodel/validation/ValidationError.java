package ch.abacus.android.lib.viewmodel.validation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A message about an input value. The path leads from the bound property to the part of the value
 * the message is about; it is empty for the value as a whole.
 */
public class ValidationError {
    public enum Severity {
        INFO,
        WARNING,
        ERROR
    }

    private final List<String> path;
    private final Severity severity;
    private final String message;

    public ValidationError(List<String> path, Severity severity, String message) {
        this.path = path != null ? Collections.unmodifiableList(new ArrayList<>(path)) : Collections.<String>emptyList();
        this.severity = severity;
        this.message = message;
    }

    public ValidationError(Severity severity, String message) {
        this(null, severity, message);
    }

    public List<String> getPath() {
        return path;
    }

    public Severity getSeverity() {
        return severity;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ValidationError)) return false;
        ValidationError that = (ValidationError) o;
        return path.equals(that.path) && severity == that.severity && Objects.equals(message, that.message);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, severity, message);
    }

    @Override
    public String toString() {
        return severity + (path.isEmpty() ? "" : " " + path) + ": " + message;
    }
}
