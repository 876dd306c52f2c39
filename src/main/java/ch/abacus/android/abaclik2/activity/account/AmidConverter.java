/*
 * Converts AMID input by upper-casing the parent's result, and limits entry to five characters
 * that are capitalised as typed.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.text.InputFilter;

import ch.abacus.android.lib.viewmodel.forms.text.TrimmedTextConverter;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Locale;
import java.util.Set;

/**
 * The AMID of an account: five characters, entered and kept in capitals.
 */
public class AmidConverter extends TrimmedTextConverter {

    /**
     * Maximum typed length. Nothing here rejects shorter input.
     */
    public static final int AMID_LENGTH = 5;

    @Override
    public String convert(CharSequence value, Set<ValidationError> validationErrorStore) {
        String amid = super.convert(value, validationErrorStore);
        // Locale.ROOT keeps the case mapping independent of the device language, so "ab1ic" always
        // gives "AB1IC". A null result stays null.
        return amid != null ? amid.toUpperCase(Locale.ROOT) : null;
    }

    @Override
    public InputFilter[] getInputFilters() {
        // The LengthFilter cuts input at 5 characters, and AllCaps upper-cases typed letters.
        return new InputFilter[]{new InputFilter.LengthFilter(AMID_LENGTH), new InputFilter.AllCaps()};
    }
}
