/*
 * Static entry points for building sets: empty, single-element, varargs, and TreeSet-backed sorted
 * sets ordered naturally or by a given comparator. Each method passes its arguments unchanged to a
 * same-named method on another class, and further members come from the superclass.
 */
package kotlin.collections;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

public final class SetsKt extends SetsKt___SetsKt {
    public static <T> Set<T> emptySet() {
        return SetsKt__SetsKt.emptySet();
    }

    public static <T> Set<T> setOf(T element) {
        return SetsKt__SetsJVMKt.setOf(element);
    }

    public static <T> Set<T> setOf(T... elements) {
        return SetsKt__SetsKt.setOf(elements);
    }

    public static <T> TreeSet<T> sortedSetOf(Comparator<? super T> comparator, T... elements) {
        return SetsKt__SetsJVMKt.sortedSetOf(comparator, elements);
    }

    public static <T> TreeSet<T> sortedSetOf(T... elements) {
        return SetsKt__SetsJVMKt.sortedSetOf(elements);
    }
}
