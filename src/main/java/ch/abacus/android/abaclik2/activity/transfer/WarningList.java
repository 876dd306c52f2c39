package ch.abacus.android.abaclik2.activity.transfer;

import java.util.ArrayList;
import java.util.List;

/**
 * The warnings of an import.
 */
public class WarningList extends ArrayList<Warning> {

    /**
     * The warnings with one entry per text, holding the items of all warnings with that text.
     */
    public List<Warning> consolidate() {
        List<Warning> result = new ArrayList<>();
        for (Warning warning : this) {
            Warning same = null;
            for (Warning existing : result) {
                if (existing.sameText(warning)) {
                    same = existing;
                    break;
                }
            }
            if (same == null) {
                same = new Warning(warning.getMessage(), warning.text, warning.textParameter);
                result.add(same);
            }
            for (String item : warning.items) {
                if (!same.items.contains(item)) {
                    same.items.add(item);
                }
            }
        }
        return result;
    }
}
