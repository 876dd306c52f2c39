package ch.abacus.android.abaclik2.sync.base;

import java.util.TreeMap;

/**
 * One invocation of a handler in a {@link TaskGraph}: the handler's class and its extras. Tasks
 * that were asked for by name carry it; tasks added as dependencies have none.
 */
public class Task<H> {

    public String name;
    public Class<? extends H> handlerClass;
    public TreeMap<String, String> extras;

    public static String toString(Task<?> task) {
        return (task.handlerClass != null ? task.handlerClass.getSimpleName() : "null")
                + (task.extras != null ? task.extras.toString() : "{}")
                + (task.name != null ? " (" + task.name + ")" : "");
    }

    @Override
    public String toString() {
        return toString(this);
    }
}
