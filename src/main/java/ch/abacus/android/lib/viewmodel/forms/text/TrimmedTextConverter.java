package ch.abacus.android.lib.viewmodel.forms.text;

import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Set;

/**
 * Like TextConverter, but leading and trailing white space is dropped, so a blank field gives
 * null.
 */
public class TrimmedTextConverter extends TextConverter {

    @Override
    public String convert(CharSequence value, Set<ValidationError> validationErrorStore) {
        return super.convert(value != null ? value.toString().trim() : null, validationErrorStore);
    }
}
