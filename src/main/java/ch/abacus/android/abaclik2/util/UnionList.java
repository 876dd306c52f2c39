package ch.abacus.android.abaclik2.util;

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

    public List<List<? extends T>> getLists() {
        return lists;
    }

    public List<? extends T> getList(int index) {
        return lists.get(index);
    }

    public int getListSize(int index) {
        return lists.get(index).size();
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
}
