package ch.abacus.android.abaclik2.persistence;

import ch.abacus.android.persistence.Order;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * How a list is sorted: first by the column orders in the order they were added, then by the
 * list's own columns in the default order.
 */
public class Ordering implements Serializable {
    private final List<ColumnOrder> columnOrders = new ArrayList<>();
    private Order defaultOrder;

    public void addColumnOrder(ColumnOrder columnOrder) {
        columnOrders.add(columnOrder);
    }

    public List<ColumnOrder> getColumnOrders() {
        return columnOrders;
    }

    public Order getDefaultOrder() {
        return defaultOrder;
    }

    public void setDefaultOrder(Order defaultOrder) {
        this.defaultOrder = defaultOrder;
    }
}
