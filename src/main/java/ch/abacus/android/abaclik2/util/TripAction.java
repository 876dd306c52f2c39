package ch.abacus.android.abaclik2.util;

/**
 * What can be done with a trip (see {@link TripActionUtils}).
 */
public enum TripAction {
    EDIT_HEADER,
    EDIT_ITEMS,
    DELETE,
    FLAG,
    UNFLAG,
    SYNCHRONIZE,
    MAIL
}
