package ch.abacus.android.abaclik2.sync.base;

import ch.abacus.android.message.LogMessage;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Collects the tasks of a sync, adds the tasks they depend on and runs them all once, in an order
 * that puts every dependency before (or, with runAfter, after) the task that needs it. Where the
 * dependencies leave the order open, the order of the known handler types decides, then the order
 * in which the tasks were added. A task whose work another task of the same handler already covers
 * is merged into that task.
 */
public abstract class TaskGraph<H> {

    public interface TaskExecutor<H> {
        void beforeExecution();

        void execute(Task<H> task);

        void afterExecution();
    }

    private static class Node<H> {
        Task<H> task;
        final int ordinal;
        final Set<Node<H>> before = new LinkedHashSet<>();
        /** The node whose broader task took this one's place. */
        Node<H> mergedInto;

        Node(Task<H> task, int ordinal) {
            this.task = task;
            this.ordinal = ordinal;
        }
    }

    protected final ExecutionContext executionContext;
    protected final List<Class<? extends H>> handlerTypes;
    protected final TaskStateRepo<H> taskStateRepo;
    private final Map<Class<? extends H>, H> handlers = new HashMap<>();
    private final List<Task<H>> requested = new ArrayList<>();
    private final List<Boolean> requestedWithDependencies = new ArrayList<>();

    public TaskGraph(ExecutionContext executionContext, List<Class<? extends H>> handlerTypes, TaskStateRepo<H> taskStateRepo) {
        this.executionContext = executionContext;
        this.handlerTypes = handlerTypes;
        this.taskStateRepo = taskStateRepo;
    }

    /**
     * Extras are made comparable here (e.g. null values dropped, null extras made empty).
     */
    protected abstract void normalizeExtras(Task<H> task);

    /**
     * True when task1's work is contained in task2's (both of the same handler class).
     */
    protected abstract boolean isSubSetOf(Task<H> task1, Task<H> task2);

    /**
     * True when the task need not run: its handler says so, or (unless checkHistoryOnly) it ran
     * recently enough before minTimestamp.
     */
    protected abstract boolean isUpToDate(Task<H> task, long minTimestamp, boolean checkHistoryOnly);

    protected abstract void resolveDependencies(Set<TaskDependency<H>> dependencies, Task<H> task);

    protected abstract H createHandler(Class<? extends H> cls);

    /**
     * One instance per handler class and graph.
     */
    public H getHandlerInstance(Class<? extends H> cls) {
        H handler = handlers.get(cls);
        if (handler == null) {
            handler = createHandler(cls);
            handlers.put(cls, handler);
        }
        return handler;
    }

    /**
     * Asks for a task. Extras are copied; with resolveDependencies the tasks it depends on are added
     * when the graph is executed.
     */
    public void add(String name, Class<? extends H> handlerClass, Map<String, String> extras, boolean resolveDependencies) {
        final Task<H> task = new Task<>();
        task.name = name;
        task.handlerClass = handlerClass;
        task.extras = extras != null ? new TreeMap<>(extras) : null;
        requested.add(task);
        requestedWithDependencies.add(resolveDependencies);
    }

    /**
     * Builds the graph from the tasks asked for and runs each task once through the executor.
     * Without force, tasks that are up to date are left out. Stops early when the execution context
     * is cancelled; afterExecution is called in any case.
     */
    public void execute(boolean force, TaskExecutor<H> executor) {
        final long now = System.currentTimeMillis();
        final List<Node<H>> nodes = new ArrayList<>();
        final Deque<Node<H>> unresolved = new ArrayDeque<>();

        for (int i = 0; i < requested.size(); i++) {
            final Task<H> task = requested.get(i);
            normalizeExtras(task);
            Node<H> node = merge(nodes, task);
            if (node == null) {
                if (!force && isUpToDate(task, now, true)) {
                    log("up to date, skipping " + Task.toString(task));
                    continue;
                }
                node = new Node<>(task, nodes.size());
                nodes.add(node);
            }
            if (requestedWithDependencies.get(i) && !unresolved.contains(node)) {
                unresolved.add(node);
            }
        }

        final Set<Node<H>> resolved = new HashSet<>();
        while (!unresolved.isEmpty()) {
            Node<H> node = unresolved.poll();
            while (node.mergedInto != null) {
                node = node.mergedInto;
            }
            if (!resolved.add(node)) {
                continue;
            }
            final Set<TaskDependency<H>> dependencies = new LinkedHashSet<>();
            resolveDependencies(dependencies, node.task);
            for (TaskDependency<H> dependency : dependencies) {
                final Task<H> task = new Task<>();
                task.handlerClass = dependency.handlerClass;
                task.extras = dependency.extras != null ? stringMap(dependency.extras) : new TreeMap<>();
                normalizeExtras(task);
                Node<H> target = merge(nodes, task);
                if (target == null) {
                    if (!force && isUpToDate(task, now, false)) {
                        log("up to date, skipping dependency " + Task.toString(task));
                        continue;
                    }
                    target = new Node<>(task, nodes.size());
                    nodes.add(target);
                    unresolved.add(target);
                } else if (target.task == task && resolved.remove(target)) {
                    // a resolved node took a broader task: its dependencies are resolved again
                    unresolved.add(target);
                }
                if (target == node) {
                    continue;
                }
                if (dependency.runAfter) {
                    target.before.add(node);
                } else {
                    node.before.add(target);
                }
            }
        }

        nodes.removeIf(n -> n.mergedInto != null);
        final List<Node<H>> order = order(nodes);
        executor.beforeExecution();
        try {
            for (Node<H> node : order) {
                if (executionContext != null && executionContext.isCancelled()) {
                    log("cancelled");
                    break;
                }
                executor.execute(node.task);
            }
        } finally {
            executor.afterExecution();
        }
    }

    /**
     * Finds the node of the same handler whose task covers the given one, or whose task the given
     * one covers (the node then takes the broader task). Null when there is none.
     */
    private Node<H> merge(List<Node<H>> nodes, Task<H> task) {
        for (Node<H> node : nodes) {
            if (node.mergedInto != null || !node.task.handlerClass.equals(task.handlerClass)) {
                continue;
            }
            if (isSubSetOf(task, node.task)) {
                if (node.task.name == null) {
                    node.task.name = task.name;
                }
                return node;
            }
            if (isSubSetOf(node.task, task)) {
                if (task.name == null) {
                    task.name = node.task.name;
                }
                node.task = task;
                // the broader task takes the place of every other node it covers
                for (Node<H> other : nodes) {
                    if (other != node && other.mergedInto == null && other.task.handlerClass.equals(task.handlerClass) && isSubSetOf(other.task, task)) {
                        other.mergedInto = node;
                        node.before.addAll(other.before);
                        for (Node<H> n : nodes) {
                            if (n.before.remove(other)) n.before.add(node);
                        }
                    }
                }
                node.before.remove(node);
                return node;
            }
        }
        return null;
    }

    private List<Node<H>> order(List<Node<H>> nodes) {
        final List<Node<H>> sorted = new ArrayList<>(nodes);
        sorted.sort(Comparator.<Node<H>>comparingInt(n -> {
            final int index = handlerTypes != null ? handlerTypes.indexOf(n.task.handlerClass) : -1;
            return index < 0 ? Integer.MAX_VALUE : index;
        }).thenComparingInt(n -> n.ordinal));
        final List<Node<H>> order = new ArrayList<>();
        final Set<Node<H>> visiting = new HashSet<>();
        for (Node<H> node : sorted) {
            visit(node, sorted, visiting, order);
        }
        return order;
    }

    // Depth first: everything a node needs goes before it. A cycle is cut where it is found.
    private void visit(Node<H> node, List<Node<H>> sorted, Set<Node<H>> visiting, List<Node<H>> order) {
        if (order.contains(node) || !visiting.add(node)) {
            return;
        }
        for (Node<H> other : sorted) {
            if (node.before.contains(other)) {
                visit(other, sorted, visiting, order);
            }
        }
        order.add(node);
    }

    @SuppressWarnings("rawtypes")
    private static TreeMap<String, String> stringMap(Map extras) {
        final TreeMap<String, String> result = new TreeMap<>();
        for (Object entry : extras.entrySet()) {
            final Object value = ((Map.Entry) entry).getValue();
            result.put(String.valueOf(((Map.Entry) entry).getKey()), value != null ? value.toString() : null);
        }
        return result;
    }

    private void log(String message) {
        if (executionContext != null) {
            executionContext.log(LogMessage.Level.VERBOSE, message);
        }
    }
}
