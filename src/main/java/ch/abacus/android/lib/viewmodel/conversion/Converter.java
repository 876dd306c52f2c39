package ch.abacus.android.lib.viewmodel.conversion;

import android.text.InputFilter;

import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Set;

/**
 * Converts between the value a view shows (A) and the model value (B). Problems with a value go
 * into the validation error store when one is given (it may be null).
 */
public interface Converter<A, B> {
    InputFilter[] EMPTY_INPUT_FILTER_ARRAY = new InputFilter[0];

    B convert(A value, Set<ValidationError> validationErrorStore);

    A convertBack(B value, Set<ValidationError> validationErrorStore);

    int compareA(A a, A b);

    int compareB(B a, B b);

    ConverterType getType();

    InputFilter[] getInputFilters();
}
