package ch.abacus.android.lib.viewmodel;

/**
 * Visits elements one after the other. Returning true stops the visit at the current element.
 */
public interface Visitor<T> {
    boolean visit(T element);
}
