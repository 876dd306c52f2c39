package ch.abacus.android.abaclik2.activity.activity;

import java.io.Serializable;
import java.util.Objects;

/**
 * One allowed value of a user field with the label it is shown with.
 */
public class LabelledEnumerator implements Serializable {
    public final String label;
    public final Serializable value;

    public LabelledEnumerator(String label, Serializable value) {
        this.label = label;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LabelledEnumerator && Objects.equals(value, ((LabelledEnumerator) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return label;
    }
}
