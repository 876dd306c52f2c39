/*
 * Runs tasks on a pool of four scheduling threads and reports each task's life, on the main
 * thread, to its ExecutionListener and to the global TaskListeners. schedule wraps a task in a
 * Job, keeps it in the jobs map until it ends, and returns the Job as the caller's future.
 * Activity lifecycle callbacks track the current activity and cancel jobs whose owner leaves their
 * scope. A Job's task runs at most once, and its end is reported once, either after run or on a
 * cancel before start; that end posts the listener calls and removes the job from the map.
 */
package ch.abacus.android.lib.manager.task;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import ch.abacus.android.lib.util.concurrent.ExecutionListener;
import ch.abacus.android.lib.util.concurrent.Task;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

/**
 * Runs {@link Task}s on a thread pool and reports their lifecycle on the main thread. A task may be
 * bound to an activity's lifecycle: it is cancelled when the activity leaves the scope it was
 * scheduled in (RESUMED on pause, STARTED on stop, CREATED on destroy).
 */
public class TaskManager {

	/**
	 * Lifecycle scopes, from the widest (NONE: not bound to an activity) to the narrowest.
	 */
	public enum LifecycleScope {
		/**
		 * Order matters: contains compares ordinals, so a constant listed later counts as
		 * narrower.
		 */
		NONE, CREATED, STARTED, RESUMED;

		/**
		 * @param scope  the scope to test
		 * @param nested whether narrower scopes count as contained
		 * @return true if scope is this scope, or with nested, a narrower one
		 */
		public boolean contains(LifecycleScope scope, boolean nested) {
			// Example: CREATED.contains(RESUMED, true) is true because ordinal 3 > 1,
			// CREATED.contains(RESUMED, false) is false, and NONE.contains(s, true) holds for
			// every non-null s.
			return scope == this || (nested && scope != null && scope.ordinal() > ordinal());
		}
	}

	public interface TaskListener {

		enum Event {SCHEDULED, STARTED, PROGRESS_CHANGED, METAINFO_CHANGED, ENDED}

		/**
		 * Called on the main thread.
		 *
		 * @param event  what happened
		 * @param task   the task it happened to
		 * @param result the result (ENDED) or null
		 * @param error  the failure (ENDED) or null
		 */
		void onTaskEvent(Event event, TaskDescriptor task, Object result, Throwable error);
	}

	/**
	 * The state of a scheduled task. Progress values are -1 while unknown.
	 */
	public static class TaskDescriptor {
		/**
		 * The key of the jobs map and the handle that cancel(UUID[], boolean) looks up.
		 */
		public final UUID id = UUID.randomUUID();
		public final LifecycleScope scope;
		public final Bundle extras;
		/**
		 * Written by notifyProgressChanged on the task's thread and read elsewhere, hence
		 * volatile.
		 */
		public volatile long progress = -1;
		public volatile long maxProgress = -1;
		public volatile boolean cancelled;
		/**
		 * Weak, so a pending job does not keep its activity from being collected; cancelOwned
		 * compares by identity, so a collected owner matches no activity.
		 */
		private final WeakReference<Object> owner;

		TaskDescriptor(Object owner, LifecycleScope scope, Bundle extras) {
			this.owner = new WeakReference<>(owner);
			// A null scope means NONE; the extras are copied, and notifyMetaInfoChanged later
			// writes into this copy.
			this.scope = scope != null ? scope : LifecycleScope.NONE;
			this.extras = extras != null ? new Bundle(extras) : new Bundle();
		}

		public UUID getId() {
			return id;
		}

		public Object getOwner() {
			return owner.get();
		}
	}

	private static TaskManager instance;
	private static Application instanceApplication;

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Four threads, so at most four tasks run at once; a later task waits for a free thread even
	 * after its delay has passed.
	 */
	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4);
	/**
	 * Insertion order follows scheduling; iterating a synchronized map needs its lock, which
	 * snapshot takes.
	 */
	private final Map<UUID, Job<?>> jobs = Collections.synchronizedMap(new LinkedHashMap<UUID, Job<?>>());
	private final List<TaskListener> taskListeners = new CopyOnWriteArrayList<>();
	private WeakReference<Activity> currentActivity = new WeakReference<>(null);

	private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
		@Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			currentActivity = new WeakReference<>(activity);
		}

		@Override public void onActivityStarted(Activity activity) {
			currentActivity = new WeakReference<>(activity);
		}

		@Override public void onActivityResumed(Activity activity) {
			currentActivity = new WeakReference<>(activity);
		}

		@Override public void onActivityPaused(Activity activity) {
			// cancelOwned counts narrower scopes as contained, so pause cancels RESUMED jobs, stop
			// cancels STARTED and RESUMED jobs, and destroy cancels all owned jobs except NONE
			// ones.
			cancelOwned(activity, LifecycleScope.RESUMED);
		}

		@Override public void onActivityStopped(Activity activity) {
			cancelOwned(activity, LifecycleScope.STARTED);
		}

		@Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override public void onActivityDestroyed(Activity activity) {
			cancelOwned(activity, LifecycleScope.CREATED);
			// Cleared only when the destroyed activity is the current one, so destroying an older
			// activity after a newer one was created keeps the newer one current.
			if (currentActivity.get() == activity) {
				currentActivity = new WeakReference<>(null);
			}
		}
	};

	/**
	 * @return the application's task manager, following its activities' lifecycles
	 */
	public static synchronized TaskManager instance(Application application) {
		// A different Application makes a new manager and registers its callbacks; the previous
		// manager stays registered with its own application, keeping its jobs.
		if (instance == null || instanceApplication != application) {
			instance = new TaskManager();
			instanceApplication = application;
			application.registerActivityLifecycleCallbacks(instance.lifecycleCallbacks);
		}
		return instance;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * @return the most recently created, started or resumed activity that is not destroyed, or null
	 */
	public Activity getCurrentActivity() {
		return currentActivity.get();
	}

	public void addTaskListener(TaskListener listener) {
		taskListeners.add(listener);
	}

	public void removeTaskListener(TaskListener listener) {
		taskListeners.remove(listener);
	}

	public <T> JobBuilder<T> newJob(Activity owner, Task<T> task) {
		return new JobBuilder<>(this, owner, task);
	}

	/**
	 * Schedules a task not bound to any lifecycle.
	 */
	public <T> ScheduledFuture<T> scheduleAsyncTask(Task<T> task, ExecutionListener<T> listener, Bundle args) {
		// No owner, so no lifecycle callback cancels this task; it is scheduled with no delay.
		return schedule(null, LifecycleScope.NONE, task, listener, args, 0, TimeUnit.MILLISECONDS);
	}

	public <T> ScheduledFuture<T> scheduleScopedTask(Activity owner, LifecycleScope scope, Task<T> task,
													 ExecutionListener<T> listener, Bundle args) {
		return schedule(owner, scope, task, listener, args, 0, TimeUnit.MILLISECONDS);
	}

	public <T> ScheduledFuture<T> scheduleScopedTask(Activity owner, LifecycleScope scope, Task<T> task,
													 ExecutionListener<T> listener, Bundle args, long delay, TimeUnit timeUnit) {
		return schedule(owner, scope, task, listener, args, delay, timeUnit);
	}

	/**
	 * @return the tasks scheduled in the given scope (and with nested, in narrower scopes) that have not ended
	 */
	public Set<TaskDescriptor> getTasks(LifecycleScope scope, boolean nested) {
		// Lists jobs still in the map; removal happens in the main-thread post after a job ends,
		// so an ended job can show until that post runs.
		final Set<TaskDescriptor> ret = new LinkedHashSet<>();
		for (Job<?> job : snapshot()) {
			if (scope.contains(job.descriptor.scope, nested)) {
				ret.add(job.descriptor);
			}
		}
		return ret;
	}

	public void cancel(UUID[] ids, boolean mayInterruptIfRunning) {
		for (UUID id : ids) {
			// Ids not in the map, unknown or already removed, are skipped.
			final Job<?> job = jobs.get(id);
			if (job != null) {
				job.cancel(mayInterruptIfRunning);
			}
		}
	}

	public void cancelAll(LifecycleScope scope, boolean nested, boolean mayInterruptIfRunning) {
		for (Job<?> job : snapshot()) {
			if (scope.contains(job.descriptor.scope, nested)) {
				job.cancel(mayInterruptIfRunning);
			}
		}
	}

	<T> ScheduledFuture<T> schedule(Object owner, LifecycleScope scope, Task<T> task, ExecutionListener<T> listener,
									Bundle args, long delay, TimeUnit timeUnit) {
		// The job enters the map before the executor gets it, so a cancel by id or scope can reach
		// it before it runs.
		final Job<T> job = new Job<>(new TaskDescriptor(owner, scope, args), task, listener);
		jobs.put(job.descriptor.id, job);
		// Runs at once when called on the main thread, else is posted; when posted, the task may
		// begin on its thread before onPreExecute runs, while SCHEDULED still precedes STARTED,
		// both going through the same handler.
		runOnMainThread(() -> {
			fireEvent(TaskListener.Event.SCHEDULED, job.descriptor, null, null);
			if (listener != null) {
				listener.onPreExecute();
			}
		});
		// Assigned only after scheduling; until then cancel, get and getDelay treat the job as
		// having no executor future.
		job.future = executor.schedule(job::run, delay, timeUnit);
		return job;
	}

	private List<Job<?>> snapshot() {
		synchronized (jobs) {
			return new ArrayList<>(jobs.values());
		}
	}

	/**
	 * Matches the owner by identity and cancels, with interruption, each job in the given scope or
	 * a narrower one.
	 */
	private void cancelOwned(Activity owner, LifecycleScope scope) {
		for (Job<?> job : snapshot()) {
			if (job.descriptor.getOwner() == owner && scope.contains(job.descriptor.scope, true)) {
				job.cancel(true);
			}
		}
	}

	private void fireEvent(TaskListener.Event event, TaskDescriptor task, Object result, Throwable error) {
		for (TaskListener l : taskListeners) {
			l.onTaskEvent(event, task, result, error);
		}
	}

	private void runOnMainThread(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			handler.post(r);
		}
	}

	/**
	 * A scheduled task; as a future it cancels through the task manager.
	 */
	private final class Job<T> implements ScheduledFuture<T>, TaskCallbacks {
		final TaskDescriptor descriptor;
		final Task<T> task;
		final ExecutionListener<T> listener;
		/**
		 * Claimed by whichever of run and cancel comes first: run executes the task only if it
		 * claims it, and cancel ends the job itself only if it claims it.
		 */
		final AtomicBoolean started = new AtomicBoolean();
		/**
		 * Guards end, so the listener outcome and ENDED are posted at most once.
		 */
		final AtomicBoolean ended = new AtomicBoolean();
		volatile ScheduledFuture<?> future;
		volatile T result;
		volatile Throwable failure;

		Job(TaskDescriptor descriptor, Task<T> task, ExecutionListener<T> listener) {
			this.descriptor = descriptor;
			this.task = task;
			this.listener = listener;
		}

		void run() {
			// A job cancelled before its thread picks it up returns here; cancel has already ended
			// it.
			if (descriptor.cancelled || !started.compareAndSet(false, true)) {
				return;
			}
			// Posted, because this runs on a pool thread.
			handler.post(() -> fireEvent(TaskListener.Event.STARTED, descriptor, null, null));
			T value = null;
			Throwable error = null;
			try {
				// The task gets this job as its TaskCallbacks, for progress, meta info and
				// cancellation checks.
				value = task.execute(this);
			} catch (Throwable t) {
				error = t;
			}
			// Stored before end and before run returns, so get, which waits on the executor
			// future, sees them.
			result = value;
			failure = error;
			end(value, error);
		}

		private void end(final T value, final Throwable error) {
			if (!ended.compareAndSet(false, true)) {
				return;
			}
			// On the main thread the job leaves the map, then the outcome is chosen with
			// cancellation first: a cancelled task that also returned or threw reports
			// onExecutionCancelled, while ENDED still carries its value and error.
			handler.post(() -> {
				jobs.remove(descriptor.id);
				if (listener != null) {
					if (isCancelled()) {
						listener.onExecutionCancelled();
					} else if (error != null) {
						listener.onExecutionFailed(error);
					} else {
						listener.onExecutionFinished(value);
					}
					listener.onPostExecute();
				}
				fireEvent(TaskListener.Event.ENDED, descriptor, value, error);
			});
		}

		@Override
		public boolean isCancelled() {
			// Also true once the ExecutionListener reports itself cancelled, which the task can
			// poll through its callbacks.
			return descriptor.cancelled || (listener != null && listener.isCancelled());
		}

		@Override
		public void notifyProgressChanged(long progress, long maxProgress) {
			descriptor.progress = progress;
			descriptor.maxProgress = maxProgress;
			handler.post(() -> {
				if (listener != null) {
					// The int casts keep the low 32 bits of values past int range; the descriptor
					// keeps the full longs.
					listener.onProgressChanged((int) progress, (int) maxProgress);
				}
				fireEvent(TaskListener.Event.PROGRESS_CHANGED, descriptor, null, null);
			});
		}

		@Override
		public void notifyMetaInfoChanged(String key, String value) {
			// Meta info goes into the descriptor's extras, so a key such as "task.titleText"
			// overwrites the value set by the builder.
			descriptor.extras.putString(key, value);
			handler.post(() -> {
				if (listener != null) {
					listener.onMetaInfoChanged(key, value);
				}
				fireEvent(TaskListener.Event.METAINFO_CHANGED, descriptor, null, null);
			});
		}

		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			// After the end this returns false; otherwise it returns true even when the task is
			// already running, which then continues until it checks isCancelled or is interrupted.
			if (ended.get()) {
				return false;
			}
			descriptor.cancelled = true;
			if (future != null) {
				future.cancel(mayInterruptIfRunning);
			}
			if (started.compareAndSet(false, true)) {
				// never ran: it ends here
				end(null, null);
			}
			return true;
		}

		@Override
		public boolean isDone() {
			return ended.get();
		}

		@Override
		public T get() throws InterruptedException, ExecutionException {
			// Waits on the executor's future, which completes when run returns; if that future was
			// cancelled, its get throws CancellationException.
			if (future != null) {
				future.get();
			}
			if (failure != null) {
				throw new ExecutionException(failure);
			}
			return result;
		}

		@Override
		public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
			if (future != null) {
				future.get(timeout, unit);
			}
			if (failure != null) {
				throw new ExecutionException(failure);
			}
			return result;
		}

		@Override
		public long getDelay(TimeUnit unit) {
			// 0 before the executor future is assigned.
			return future != null ? future.getDelay(unit) : 0;
		}

		@Override
		public int compareTo(Delayed o) {
			// Orders jobs by remaining delay in nanoseconds.
			return Long.compare(getDelay(TimeUnit.NANOSECONDS), o.getDelay(TimeUnit.NANOSECONDS));
		}
	}
}
