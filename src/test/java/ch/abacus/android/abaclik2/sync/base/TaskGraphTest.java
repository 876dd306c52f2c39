/*
 * Subclasses TaskGraph with plain handler classes whose dependencies are a mutable list of
 * TaskDependency, then adds tasks and records the order in which the executor receives them.
 * Extras are kept as sorted maps with null values removed, and a task counts as covered when its
 * extras equal another's or the other's are empty. isUpToDate reports the classes listed in
 * upToDate, except when only history is checked. The tests check ordering by dependency and
 * runAfter, merging of covered tasks, and the skipping of up-to-date dependencies unless execution
 * is forced.
 */
package ch.abacus.android.abaclik2.sync.base;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Test;

/**
 * The task graph runs each task once, after what it needs and before what must follow it, and
 * leaves out tasks that are covered or up to date.
 */
public class TaskGraphTest {

    /**
     * The list is mutable so a test can add dependencies to a handler instance after the graph has
     * created it.
     */
    static class Handler {
        final List<TaskDependency<Handler>> dependencies = new ArrayList<>();
    }

    static class Enumerators extends Handler {}

    static class Constraints extends Handler {}

    /**
     * Entries declares Enumerators as a dependency without setting runAfter.
     */
    static class Entries extends Handler {
        Entries() {
            TaskDependency<Handler> before = new TaskDependency<>();
            before.handlerClass = Enumerators.class;
            dependencies.add(before);
        }
    }


    /** A graph whose handlers declare their dependencies; an extra "all" covers any other extras. */
    static class Graph extends TaskGraph<Handler> {
        /**
         * Labels in the order the executor receives them, including the "before" and "after"
         * markers.
         */
        final List<String> run = new ArrayList<>();
        final Set<Class<?>> upToDate = new HashSet<>();

        Graph(List<Class<? extends Handler>> types) {
            super(null, types, null);
        }

        @Override
        protected void normalizeExtras(Task<Handler> task) {
            // A TreeMap keeps keys sorted, so printed extras are stable; removing null values
            // turns {enumeration=null} into {}.
            if (task.extras == null) task.extras = new TreeMap<>();
            task.extras.values().removeIf(Objects::isNull);
        }

        @Override
        protected boolean isSubSetOf(Task<Handler> a, Task<Handler> b) {
            // a is covered by b when both extras match exactly or b has none:
            // {enumeration=PROJECT} is covered by {} but not by {enumeration=COUNTRY}.
            return a.extras.equals(b.extras) || b.extras.isEmpty();
        }

        @Override
        protected boolean isUpToDate(Task<Handler> task, long minTimestamp, boolean checkHistoryOnly) {
            return !checkHistoryOnly && upToDate.contains(task.handlerClass);
        }

        @Override
        protected void resolveDependencies(Set<TaskDependency<Handler>> dependencies, Task<Handler> task) {
            // Dependencies are read from the handler instance held by the graph, so the first
            // test's additions made through getHandlerInstance take effect.
            dependencies.addAll(getHandlerInstance(task.handlerClass).dependencies);
        }

        @Override
        protected Handler createHandler(Class<? extends Handler> cls) {
            try {
                // Each handler needs a no-argument constructor; any reflection failure becomes an
                // IllegalStateException.
                return cls.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * run accumulates across calls and is never cleared, so each test executes a given graph
         * only once.
         */
        List<String> execute(boolean force) {
            execute(force, new TaskExecutor<Handler>() {
                @Override
                public void beforeExecution() {
                    run.add("before");
                }

                @Override
                public void execute(Task<Handler> task) {
                    // Extras print through the map's toString, giving labels such as
                    // "Enumerators{}".
                    run.add(task.handlerClass.getSimpleName() + task.extras);
                }

                @Override
                public void afterExecution() {
                    run.add("after");
                }
            });
            return run;
        }
    }

    private static Map<String, String> extras(String key, String value) {
        return Collections.singletonMap(key, value);
    }

    @Test
    public void dependenciesRunFirstAndFollowUpsAfter() {
        Graph graph = new Graph(Arrays.asList(Constraints.class, Enumerators.class, Entries.class));
        Handler enumerators = graph.getHandlerInstance(Enumerators.class);
        TaskDependency<Handler> after = new TaskDependency<>();
        after.handlerClass = Constraints.class;
        after.runAfter = true;
        // runAfter makes Constraints follow Enumerators; the expected order Enumerators,
        // Constraints, Entries shows dependencies, not the order of the type list, decide
        // placement.
        enumerators.dependencies.add(after);

        // Only Entries is added; Enumerators and Constraints enter the graph through declared
        // dependencies.
        graph.add("entries", Entries.class, null, true);

        assertEquals(Arrays.asList("before", "Enumerators{}", "Constraints{}", "Entries{}", "after"), graph.execute(false));
    }

    @Test
    public void coveredTasksAreMergedAndDependenciesOfMergedTasksResolvedOnce() {
        Graph graph = new Graph(Collections.<Class<? extends Handler>>emptyList());
        graph.add("one", Enumerators.class, extras("enumeration", "PROJECT"), true);
        graph.add("two", Enumerators.class, extras("enumeration", "COUNTRY"), true);
        // Normalizing drops the null value, leaving {}, which covers PROJECT and COUNTRY, so all
        // three merge into one Enumerators{} run that also satisfies Entries' dependency.
        graph.add("all", Enumerators.class, extras("enumeration", null), true);
        graph.add("entries", Entries.class, null, true);

        assertEquals(Arrays.asList("before", "Enumerators{}", "Entries{}", "after"), graph.execute(false));
    }

    @Test
    public void upToDateDependenciesAreLeftOutUnlessForced() {
        Graph graph = new Graph(Collections.<Class<? extends Handler>>emptyList());
        graph.upToDate.add(Enumerators.class);
        graph.add("entries", Entries.class, null, true);
        // Enumerators is reported up to date, so without force it is left out.
        assertEquals(Arrays.asList("before", "Entries{}", "after"), graph.execute(false));

        Graph forced = new Graph(Collections.<Class<? extends Handler>>emptyList());
        forced.upToDate.add(Enumerators.class);
        forced.add("entries", Entries.class, null, true);
        // Forcing runs the up-to-date dependency anyway.
        assertEquals(Arrays.asList("before", "Enumerators{}", "Entries{}", "after"), forced.execute(true));
    }
}
