/*
 * Converts between a field's text and a String, mapping empty text to null; converting back passes
 * the String through, and no input filters or validation errors are added.
 */
package ch.abacus.android.lib.viewmodel.forms.text;

import android.text.InputFilter;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.ConverterType;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Set;

/**
 * Converts the text of a field to a String; an empty field gives null.
 */
public class TextConverter implements Converter<CharSequence, String> {

    @Override
    public String convert(CharSequence value, Set<ValidationError> validationErrorStore) {
        return value == null || value.length() == 0 ? null : value.toString();
    }

    @Override
    public CharSequence convertBack(String value, Set<ValidationError> validationErrorStore) {
        return value;
    }

    @Override
    public int compareA(CharSequence a, CharSequence b) {
        // Compares the converted values, so empty text and null text compare equal.
        return compareB(convert(a, null), convert(b, null));
    }

    @Override
    public int compareB(String a, String b) {
        // Null sorts before any string and two nulls are equal; non-null strings compare
        // lexicographically.
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        return a.compareTo(b);
    }

    @Override
    public ConverterType getType() {
        return ConverterType.TEXT;
    }

    @Override
    public InputFilter[] getInputFilters() {
        return EMPTY_INPUT_FILTER_ARRAY;
    }
}
