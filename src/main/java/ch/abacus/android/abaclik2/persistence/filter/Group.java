package ch.abacus.android.abaclik2.persistence.filter;

import java.util.Collections;
import java.util.Map;

/**
 * One group of rows of a {@link Filter}: the values of its named columns and the number of rows.
 * Integer columns come as Long, real ones as Double, text as String.
 */
public class Group {
    private final Map<String, Object> namedExtras;
    private final long count;

    public Group(Map<String, Object> namedExtras, long count) {
        this.namedExtras = namedExtras;
        this.count = count;
    }

    public Object getNamedExtra(String name) {
        return namedExtras.get(name);
    }

    public Map<String, Object> getNamedExtras() {
        return Collections.unmodifiableMap(namedExtras);
    }

    public long getCount() {
        return count;
    }
}
