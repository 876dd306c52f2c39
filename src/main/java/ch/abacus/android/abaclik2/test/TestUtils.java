package ch.abacus.android.abaclik2.test;

import java.util.List;
import java.util.Random;

/**
 * Helpers for generating test data.
 */
public final class TestUtils {

    private TestUtils() {
    }

    /**
     * A random element of the list; with nullable, null is one more possible outcome (and the
     * only one for an empty list).
     */
    public static <T> T getRandomElement(Random rnd, boolean nullable, List<? extends T> elements) {
        int count = elements.size() + (nullable ? 1 : 0);
        if (count == 0) {
            return null;
        }
        int index = rnd.nextInt(count);
        return index < elements.size() ? elements.get(index) : null;
    }
}
