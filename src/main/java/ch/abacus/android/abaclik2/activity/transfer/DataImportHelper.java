package ch.abacus.android.abaclik2.activity.transfer;

import java.util.Objects;

/**
 * Comparisons of imported and stored values.
 */
public class DataImportHelper {

    /**
     * Whether the values match pairwise: (a0, b0), (a1, b1), ... are each equal (null only equals
     * null).
     */
    public boolean match(Object... pairs) {
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (!Objects.equals(pairs[i], pairs[i + 1])) {
                return false;
            }
        }
        return true;
    }
}
