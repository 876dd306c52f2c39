package ch.abacus.android.abaclik2.util;

/**
 * What can be done with an item (see {@link ItemActionUtils}).
 */
public enum ItemAction {
    EDIT,
    DELETE,
    UNDELETE,
    PURGE,
    FLAG,
    UNFLAG,
    UPLOAD,
    MAIL
}
