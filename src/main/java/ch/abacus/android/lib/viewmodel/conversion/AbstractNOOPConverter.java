/*
 * Value and model types are the same, so both conversions return their input unchanged. Subclasses
 * supply only the comparison, which serves both sides.
 */
package ch.abacus.android.lib.viewmodel.conversion;

import android.text.InputFilter;

import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Set;

/**
 * Passes values through unchanged; subclasses say when two values are the same.
 */
public abstract class AbstractNOOPConverter<T> implements Converter<T, T> {

    @Override
    public T convert(T value, Set<ValidationError> validationErrorStore) {
        return value;
    }

    @Override
    public T convertBack(T value, Set<ValidationError> validationErrorStore) {
        return value;
    }

    /**
     * A and B are one type, so both comparisons go to the same compare.
     */
    @Override
    public int compareA(T a, T b) {
        return compare(a, b);
    }

    @Override
    public int compareB(T a, T b) {
        return compare(a, b);
    }

    protected abstract int compare(T a, T b);

    /**
     * Reports SELECTION, unlike the text-reading converters.
     */
    @Override
    public ConverterType getType() {
        return ConverterType.SELECTION;
    }

    /**
     * No typed text is checked, so the shared empty filter array is returned.
     */
    @Override
    public InputFilter[] getInputFilters() {
        return EMPTY_INPUT_FILTER_ARRAY;
    }
}
