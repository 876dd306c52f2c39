package ch.abacus.android.abaclik2.sync.base;

import java.util.Objects;
import java.util.TreeMap;

/**
 * A task that another task needs: run before it, or after it when {@link #runAfter} is set.
 * Null extras stand for an empty map.
 */
public class TaskDependency<H> {

    public Class<? extends H> handlerClass;
    /**
     * String extras; a raw map, since handlers written in Kotlin fill it with nullable values of
     * any declared type (null values are dropped when the task is normalized).
     */
    @SuppressWarnings("rawtypes")
    public TreeMap extras;
    public boolean runAfter;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TaskDependency)) return false;
        final TaskDependency<?> that = (TaskDependency<?>) o;
        return runAfter == that.runAfter && Objects.equals(handlerClass, that.handlerClass) && Objects.equals(extras, that.extras);
    }

    @Override
    public int hashCode() {
        return Objects.hash(handlerClass, extras, runAfter);
    }
}
