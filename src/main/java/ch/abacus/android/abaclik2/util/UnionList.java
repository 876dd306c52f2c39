package ch.abacus.android.abaclik2.util;

import org.greenrobot.greendao.query.LazyList;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;

/**
 * A read-only view of lists one after the other; changes of the lists show through.
 */
public class UnionList<T> extends AbstractList<T> {

    private final List<List<? extends T>> lists;

    public UnionList(List<? extends T> first, List<? extends T> second) {
        this.lists = Arrays.asList(first, second);
    }

    public UnionList(List<? extends T> first, List<? extends T> second, List<? extends T> third) {
        this.lists = Arrays.asList(first, second, third);
    }

    @Override
    public T get(int index) {
        if (index >= 0) {
            for (List<? extends T> list : lists) {
                if (index < list.size()) {
                    return list.get(index);
                }
                index -= list.size();
            }
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int size() {
        int size = 0;
        for (List<? extends T> list : lists) {
            size += list.size();
        }
        return size;
    }

    /** The lists, in order. */
    public List<List<? extends T>> getLists() {
        return lists;
    }

    /** The list at the given position. */
    public List<? extends T> getList(int list) {
        return lists.get(list);
    }

    /** The size of the list at the given position; 0 for a list not given. */
    public int getListSize(int list) {
        return list < lists.size() ? lists.get(list).size() : 0;
    }

    /** The position in this union of the first element of the given list. */
    public int getListOffset(int list) {
        int offset = 0;
        for (int i = 0; i < list && i < lists.size(); i++) {
            offset += lists.get(i).size();
        }
        return offset;
    }

    /** Closes the lazy lists (their cursors). */
    public void close() {
        for (List<? extends T> list : lists) {
            if (list instanceof LazyList) {
                ((LazyList<?>) list).close();
            }
        }
    }
}
