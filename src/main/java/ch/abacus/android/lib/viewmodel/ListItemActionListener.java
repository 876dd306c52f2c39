package ch.abacus.android.lib.viewmodel;

/**
 * Receives clicks on the rows of a list.
 */
public interface ListItemActionListener<T> extends ItemActionListener<T> {
}
