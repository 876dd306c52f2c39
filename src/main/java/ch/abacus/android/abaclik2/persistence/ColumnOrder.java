package ch.abacus.android.abaclik2.persistence;

import ch.abacus.android.persistence.Order;

import java.io.Serializable;

/**
 * A column of a table and the order to sort it by; a null order takes the default order of the
 * {@link Ordering}.
 */
public class ColumnOrder implements Serializable {
    public final String column;
    public final Order order;

    private ColumnOrder(String column, Order order) {
        this.column = column;
        this.order = order;
    }

    public static ColumnOrder create(String column, Order order) {
        return new ColumnOrder(column, order);
    }
}
