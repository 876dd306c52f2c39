package ch.abacus.android.lib.viewmodel.conversion;

import java.util.Objects;

/**
 * Passes any value through unchanged. Equal values compare as 0, comparable values of one class
 * by their natural order, any other pair as different.
 */
public class NOOPConverter extends AbstractNOOPConverter<Object> {

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected int compare(Object a, Object b) {
        if (Objects.equals(a, b)) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return -1;
    }
}
