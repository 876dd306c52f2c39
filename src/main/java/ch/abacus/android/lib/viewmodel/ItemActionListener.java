package ch.abacus.android.lib.viewmodel;

import android.view.View;

/**
 * Receives clicks on a row or item view together with the element it shows.
 */
public interface ItemActionListener<T> {
    void onClick(View view, T item);

    /**
     * Returns true when the long click was consumed.
     */
    boolean onLongClick(View view, T item);
}
