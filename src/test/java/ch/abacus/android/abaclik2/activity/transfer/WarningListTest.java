/*
 * Checks that WarningList.consolidate merges warnings: the two built with 1 as second argument
 * become one entry whose items are "a" then "b" in add order, while the one built with 2 stays
 * separate, comes second and keeps "Work" as its textParameter.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/**
 * The import shows one warning per text, with the items of all warnings of that text.
 */
public class WarningListTest {

    @Test
    public void warningsWithTheSameTextAreShownOnce() {
        WarningList warnings = new WarningList();
        Warning first = new Warning("overlap of a", 1);
        first.items.add("a");
        Warning second = new Warning("overlap of b", 1);
        second.items.add("b");
        warnings.add(first);
        warnings.add(second);
        warnings.add(new Warning("missing account", 2, "Work"));

        List<Warning> shown = warnings.consolidate();

        assertEquals(2, shown.size());
        assertEquals(Arrays.asList("a", "b"), shown.get(0).items);
        assertEquals("Work", shown.get(1).textParameter);
    }
}
