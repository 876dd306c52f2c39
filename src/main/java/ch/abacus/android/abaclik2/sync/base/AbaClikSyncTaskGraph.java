/*
 * Plugs sync handlers into the generic task graph, answering its questions about each task by
 * asking the task's handler class. Per-task handler parameters are built by copying a shared
 * Params object and inserting the task's extras as a Bundle. Whether a task is up to date is
 * decided from a legacy handler's live state or from recent matching history entries. Dependencies
 * come from @Config annotations along the handler's class hierarchy plus whatever the handler adds
 * itself. Handlers are created through their public no-argument constructor.
 */
package ch.abacus.android.abaclik2.sync.base;

import android.content.Context;
import android.os.Bundle;

import ch.abacus.android.abaclik2.api.RestSyncHandler;
import ch.abacus.android.abaclik2.sync.base.annotation.Config;
import ch.abacus.android.abaclik2.sync.base.annotation.Dependency;
import ch.abacus.android.abaclik2.sync.impl.legacy.handler.LegacySyncHandler;
import ch.abacus.android.abaclik3.api.abaninja.RestSyncHandlerNinja;
import ch.abacus.android.abainbox.util.CommunicationState;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class AbaClikSyncTaskGraph extends TaskGraph<SyncHandler> {

    /**
     * Window in milliseconds (60 seconds) within which a history entry can mark a task as up to
     * date.
     */
    private static final long MAX_AGE = 60_000;
    private final SyncHandler.Params commonParams;
    private final Context context;

    public AbaClikSyncTaskGraph(ExecutionContext executionContext, List<Class<? extends SyncHandler>> jobHandlerTypes, Context context, SyncHandler.Params commonParams, TaskStateRepo<SyncHandler> taskStateRepo) {
        super(executionContext, jobHandlerTypes, taskStateRepo);

        this.context = context;
        this.commonParams = commonParams;

    }

    /**
     * A shallow copy lets each task set its own extras without replacing those in the shared
     * commonParams; a task with no extras gets Bundle.EMPTY instead of null.
     */
    public SyncHandler.Params createParams(Task<SyncHandler> job) {
        // inject dependencies
        final SyncHandler.Params params = commonParams.shallowCopy();
        // inject extras
        params.extras = job.extras != null
                ? SyncBundleUtils.toBundle(job.extras)
                : Bundle.EMPTY;
        return params;
    }

    @Override
    protected void normalizeExtras(Task<SyncHandler> job) {
        // Non-null extras are cleaned by the task's own handler (by default this drops null
        // values). Null extras become an empty map, so later comparisons always have a map to work
        // on.
        if (job.extras != null) {
            final SyncHandler handler = getHandlerInstance(job.handlerClass);
            handler.normalizeExtras(job.extras);
        } else {
            job.extras = new TreeMap<>();
        }
    }

    @Override
    protected boolean isSubSetOf(Task<SyncHandler> job1, Task<SyncHandler> job2) {
        // The comparison rule comes from job1's handler, so a handler that overrides
        // equalToOrSubsetOf decides how its own tasks compare.
        final SyncHandler handler = getHandlerInstance(job1.handlerClass);
        return handler.equalToOrSubsetOf(job1.extras, job2.extras);
    }

    @Override
    protected boolean isUpToDate(Task<SyncHandler> job, long minTimestamp, boolean checkHistoryOnly) {
        final SyncHandler.Params params = createParams(job);
        if (RestSyncHandler.class.isAssignableFrom(job.handlerClass)
                || RestSyncHandlerNinja.class.isAssignableFrom(job.handlerClass)) {
            // rest based sync handlers don't support pseudo-state
        } else {
            if (LegacySyncHandler.class.isAssignableFrom(job.handlerClass)) {
                final SyncHandler handler = getHandlerInstance(job.handlerClass);
                final CommunicationState communicationState = new CommunicationState();
                communicationState.context = context;
                communicationState.systemAccount = params.systemAccount;
                communicationState.abaclikAccount = params.abaclikAccount;

                // for legacy syncs, attempt to determine the current state instead of simply relying on
                // the history
                final SyncHandler.State state = ((LegacySyncHandler) handler).getSyncState(communicationState, params.extras);
                switch (state) {
                    case DISABLED:
                    case ENABLED_UP_TO_DATE:
                        // A disabled sync or one already reported as up to date needs no run;
                        // ENABLED falls through to the history check.
                        return true;
                    default:
                        break;
                }
            } else {
                throw new IllegalArgumentException("unsupported sync handler type: " + job.handlerClass);
            }
        }

        // In this mode the history is not consulted, so only a legacy state answer can make the
        // result true.
        if (checkHistoryOnly) {
            return false;
        }

        // also check history
        if (taskStateRepo != null) {
            final SyncHandler handler = getHandlerInstance(job.handlerClass);
            for (TaskStateRepo.TaskHistoryEntry entry: taskStateRepo.getHistoryMatching(job)) {
                // Example: with minTimestamp 100_000, an entry at 50_000 (difference 50_000)
                // qualifies if its extras match, while one at 30_000 (difference 70_000) is
                // ignored. Entries newer than minTimestamp give a negative difference and also
                // qualify.
                if (minTimestamp - entry.time <= MAX_AGE && handler.equalToOrSubsetOf(job.extras, entry.extras)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Walks from the handler class up through every superclass, so dependencies declared on base
     * handler classes also apply. Static dependencies carry null extras and the runAfter flag from
     * their annotation.
     */
    @Override
    protected void resolveDependencies(Set<TaskDependency<SyncHandler>> dependencies, Task<SyncHandler> job) {
        // resolve static dependencies declared through the @Config annotation
        for (Class cls = job.handlerClass; cls != null; cls = cls.getSuperclass()) {
            for (final Annotation annotation: ((Class<?>) cls).getDeclaredAnnotations()) {
                if (annotation instanceof Config) {
                    for (final Dependency dependency: ((Config) annotation).dependencies()) {
                        for (final Class<? extends SyncHandler> handlerClass: dependency.value()) {
                            // A handler listing its own class is skipped, so a task never depends
                            // on itself.
                            if (!handlerClass.equals(job.handlerClass)) {
                                final TaskDependency<SyncHandler> taskDependency = new TaskDependency<>();
                                taskDependency.handlerClass = handlerClass;
                                taskDependency.extras = null;
                                taskDependency.runAfter = dependency.runAfter();
                                dependencies.add(taskDependency);
                            }
                        }
                    }
                }
            }
        }

        // resolve dynamic dependencies from sync-handlers
        final SyncHandler handler = getHandlerInstance(job.handlerClass);
        // Dynamic dependencies are added after the static ones, into the same set, using this
        // task's own params.
        handler.resolveDependencies(dependencies, createParams(job));
    }

    @Override
    protected SyncHandler createHandler(Class<? extends SyncHandler> cls) {
        try {
            return cls.getConstructor().newInstance();
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("Failed to instantiate " + cls + " : missing public <init>()", e);
        } catch (Exception e) {
            throw new IllegalStateException("Failed to instantiate " + cls, e);
        }
    }
}
