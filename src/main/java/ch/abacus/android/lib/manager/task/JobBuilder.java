/*
 * Collects one task's lifecycle scope, listener and extras through chained setters. schedule then
 * passes them, with the owner activity, to TaskManager.schedule, which returns the job as a
 * future. The scope stays NONE and the listener null unless set.
 */
package ch.abacus.android.lib.manager.task;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.StringRes;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import ch.abacus.android.lib.util.concurrent.ExecutionListener;
import ch.abacus.android.lib.util.concurrent.Task;

/**
 * Collects the settings of a task before it is handed to the {@link TaskManager}.
 */
public class JobBuilder<T> {

	private final TaskManager taskManager;
	private final Activity owner;
	private final Task<T> task;
	/**
	 * TaskManager copies this Bundle into the task's descriptor, so changes made after scheduling
	 * do not reach that task.
	 */
	private final Bundle extras = new Bundle();
	private TaskManager.LifecycleScope scope = TaskManager.LifecycleScope.NONE;
	private ExecutionListener<T> listener;

	JobBuilder(TaskManager taskManager, Activity owner, Task<T> task) {
		this.taskManager = taskManager;
		this.owner = owner;
		this.task = task;
	}

	public JobBuilder<T> inScope(TaskManager.LifecycleScope scope) {
		this.scope = scope;
		return this;
	}

	public JobBuilder<T> notify(ExecutionListener<T> listener) {
		this.listener = listener;
		return this;
	}

	public ExecutionListener<T> getListener() {
		return listener;
	}

	/**
	 * Whether the task's progress should be shown as a notification ("task.shouldHaveNotification").
	 */
	public JobBuilder<T> withNotification(boolean notification) {
		extras.putBoolean("task.shouldHaveNotification", notification);
		return this;
	}

	/**
	 * The title shown for the task ("task.titleText").
	 */
	public JobBuilder<T> withTitle(@StringRes int title) {
		// Both overloads write the same key, so the later call wins; an id is stored as an int and
		// a text as a CharSequence.
		extras.putInt("task.titleText", title);
		return this;
	}

	public JobBuilder<T> withTitle(CharSequence title) {
		extras.putCharSequence("task.titleText", title);
		return this;
	}

	public ScheduledFuture<T> schedule() {
		return schedule(0, TimeUnit.MILLISECONDS);
	}

	/**
	 * Each call schedules a new job with the same task and settings.
	 */
	public ScheduledFuture<T> schedule(long delay, TimeUnit timeUnit) {
		return taskManager.schedule(owner, scope, task, listener, extras, delay, timeUnit);
	}
}
