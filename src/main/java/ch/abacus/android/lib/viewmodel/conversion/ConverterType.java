package ch.abacus.android.lib.viewmodel.conversion;

/**
 * TEXT converters read typed text; SELECTION converters take a value picked from a list.
 */
public enum ConverterType {
    TEXT,
    SELECTION
}
