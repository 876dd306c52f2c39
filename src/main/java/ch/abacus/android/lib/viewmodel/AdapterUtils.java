package ch.abacus.android.lib.viewmodel;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.lib.viewmodel.recyclerview.RecyclerViewAdapter;

import java.util.List;

public final class AdapterUtils {
    private AdapterUtils() {
    }

    /**
     * Scrolls the list to the first element the visitor accepts. With previous set, the row just
     * above the element (its group header, for instance) is brought into view as well. Returns the
     * adapter position scrolled to, or -1 when no element matched.
     */
    public static <E, G> int scrollToFirstMatching(RecyclerView listView, RecyclerViewAdapter<E, G> adapter,
                                                   Visitor<E> condition, boolean previous, boolean smooth) {
        final List<E> elements = adapter.getElements();
        for (int i = 0; i < elements.size(); i++) {
            if (condition.visit(elements.get(i))) {
                int position = adapter.getAdapterPositionOfElement(i);
                if (position < 0) {
                    return -1;
                }
                if (previous && position > 0) {
                    position--;
                }
                if (smooth) {
                    listView.smoothScrollToPosition(position);
                } else {
                    listView.scrollToPosition(position);
                }
                return position;
            }
        }
        return -1;
    }
}
