package ch.abacus.android.lib.viewmodel;

import androidx.collection.SparseArrayCompat;

import java.io.Closeable;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A read-only view of a list whose consecutive elements with equal group keys form groups. The
 * list is held by reference; closing the grouped list closes it when it is Closeable.
 */
public class GroupedList<E, G> extends AbstractList<E> implements Closeable {

    /**
     * Gives the group key of an element. previousKey is the key of the element before it (null
     * for the first).
     */
    public interface GroupKeyAdapter<G, E> {
        G getGroupKey(E element, int position, G previousKey);
    }

    /**
     * Keys by position: the key stored at the greatest position not after the element applies.
     */
    public static class PositionalGroupKeyAdapter<G, E> implements GroupKeyAdapter<G, E> {
        private final SparseArrayCompat<G> keys;

        public PositionalGroupKeyAdapter(SparseArrayCompat<G> keys) {
            this.keys = keys;
        }

        @Override
        public G getGroupKey(E element, int position, G previousKey) {
            return keys.containsKey(position) ? keys.get(position) : previousKey;
        }
    }

    private final List<E> list;
    private final GroupKeyAdapter<G, E> groupKeyAdapter;
    private final List<G> groupKeys = new ArrayList<>();
    private final List<Integer> groupOffsets = new ArrayList<>();

    public GroupedList() {
        this(Collections.<E>emptyList(), null);
    }

    public GroupedList(List<E> list, GroupKeyAdapter<G, E> groupKeyAdapter) {
        this.list = list != null ? list : Collections.<E>emptyList();
        this.groupKeyAdapter = groupKeyAdapter;
        G previous = null;
        for (int i = 0; i < this.list.size(); i++) {
            final G key = groupKeyAdapter != null ? groupKeyAdapter.getGroupKey(this.list.get(i), i, previous) : null;
            if (i == 0 || !Objects.equals(key, previous)) {
                groupKeys.add(key);
                groupOffsets.add(i);
            }
            previous = key;
        }
    }

    /**
     * Creates a new grouped list of the given elements.
     */
    public GroupedList<E, G> create(List<E> list, GroupKeyAdapter<G, E> groupKeyAdapter) {
        return new GroupedList<>(list, groupKeyAdapter);
    }

    public GroupKeyAdapter<G, E> getGroupKeyAdapter() {
        return groupKeyAdapter;
    }

    /**
     * The underlying list, by reference.
     */
    public List<E> getList() {
        return list;
    }

    @Override
    public E get(int index) {
        return list.get(index);
    }

    @Override
    public E set(int index, E element) {
        return list.set(index, element);
    }

    @Override
    public int size() {
        return list.size();
    }

    public int getGroupCount() {
        return groupKeys.size();
    }

    public G getGroupKey(int groupIndex) {
        return groupKeys.get(groupIndex);
    }

    public int getGroupOffset(int groupIndex) {
        return groupOffsets.get(groupIndex);
    }

    public int getGroupSize(int groupIndex) {
        final int end = groupIndex + 1 < groupOffsets.size() ? groupOffsets.get(groupIndex + 1) : list.size();
        return end - groupOffsets.get(groupIndex);
    }

    /**
     * The group index of the element at the given position.
     */
    public int getGroupIndex(int position) {
        int index = Collections.binarySearch(groupOffsets, position);
        return index >= 0 ? index : -index - 2;
    }

    /**
     * The elements of the first group with the given key, or null when there is none.
     */
    public List<E> getGroupElements(G key) {
        final int groupIndex = groupKeys.indexOf(key);
        if (groupIndex < 0) {
            return null;
        }
        final int offset = groupOffsets.get(groupIndex);
        return list.subList(offset, offset + getGroupSize(groupIndex));
    }

    @Override
    public void close() throws IOException {
        if (list instanceof Closeable) {
            ((Closeable) list).close();
        }
    }
}
