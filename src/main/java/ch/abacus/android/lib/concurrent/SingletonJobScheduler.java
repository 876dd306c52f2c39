package ch.abacus.android.lib.concurrent;

import android.app.Activity;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import ch.abacus.android.lib.manager.task.JobBuilder;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.concurrent.ExecutionListener;

/**
 * Runs one job of a kind at a time: scheduling a job cancels the one scheduled before it (and, if
 * asked to, interrupts it while running). The scheduler's own listener sees every job's lifecycle
 * besides the job's listener.
 */
public class SingletonJobScheduler<T> implements AutoCloseable {

	private final TaskManager taskManager;
	private final Activity owner;
	private final long delayMillis;
	private final boolean interruptRunning;
	private ExecutionListener<T> executionListener;
	private ScheduledFuture<T> current;
	private boolean closed;

	/**
	 * @param taskManager      the task manager running the jobs
	 * @param owner            the activity the jobs belong to
	 * @param delayMillis      time a job waits before it starts, in which a newer job replaces it
	 * @param interruptRunning whether a newer job interrupts a running one
	 */
	public SingletonJobScheduler(TaskManager taskManager, Activity owner, int delayMillis, boolean interruptRunning) {
		this.taskManager = taskManager;
		this.owner = owner;
		this.delayMillis = delayMillis;
		this.interruptRunning = interruptRunning;
	}

	public void setExecutionListener(ExecutionListener<T> executionListener) {
		this.executionListener = executionListener;
	}

	public synchronized ScheduledFuture<T> schedule(JobBuilder<T> job) {
		if (closed) {
			return null;
		}
		if (current != null) {
			current.cancel(interruptRunning);
		}
		final ExecutionListener<T> jobListener = job.getListener();
		final ExecutionListener<T> schedulerListener = executionListener;
		job.notify(new ExecutionListener<T>() {
			@Override public void onPreExecute() {
				if (schedulerListener != null) schedulerListener.onPreExecute();
				if (jobListener != null) jobListener.onPreExecute();
			}

			@Override public void onPostExecute() {
				if (closed) return;
				if (jobListener != null) jobListener.onPostExecute();
				if (schedulerListener != null) schedulerListener.onPostExecute();
			}

			@Override public void onProgressChanged(int progress, int max) {
				if (schedulerListener != null) schedulerListener.onProgressChanged(progress, max);
				if (jobListener != null) jobListener.onProgressChanged(progress, max);
			}

			@Override public void onMetaInfoChanged(String key, String value) {
				if (schedulerListener != null) schedulerListener.onMetaInfoChanged(key, value);
				if (jobListener != null) jobListener.onMetaInfoChanged(key, value);
			}

			@Override public void onExecutionFinished(T result) {
				if (closed) return;
				if (schedulerListener != null) schedulerListener.onExecutionFinished(result);
				if (jobListener != null) jobListener.onExecutionFinished(result);
			}

			@Override public void onExecutionFailed(Throwable throwable) {
				if (closed) return;
				if (schedulerListener != null) schedulerListener.onExecutionFailed(throwable);
				if (jobListener != null) jobListener.onExecutionFailed(throwable);
			}

			@Override public void onExecutionCancelled() {
				if (closed) return;
				if (schedulerListener != null) schedulerListener.onExecutionCancelled();
				if (jobListener != null) jobListener.onExecutionCancelled();
			}

			@Override public boolean isCancelled() {
				return (schedulerListener != null && schedulerListener.isCancelled())
						|| (jobListener != null && jobListener.isCancelled());
			}
		});
		current = job.schedule(delayMillis, TimeUnit.MILLISECONDS);
		return current;
	}

	/**
	 * Cancels the current job, whose end is then not delivered (its owner has gone); later jobs
	 * are not scheduled.
	 */
	@Override
	public synchronized void close() {
		closed = true;
		if (current != null) {
			current.cancel(true);
			current = null;
		}
	}
}
