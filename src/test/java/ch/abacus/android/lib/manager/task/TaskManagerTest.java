/*
 * Exercises the task manager under Robolectric: tasks are scheduled on it, the test thread polls
 * their futures and then drains the main looper so that listener callbacks queued there arrive
 * before the assertions. A Recorder turns each listener callback into a string, so a test can
 * compare the whole order of callbacks with one list literal. The tests cover a successful run
 * with progress, a failing task, a task bound to an activity's STARTED scope that is cancelled
 * when the activity stops, and containment between lifecycle scopes.
 */
package ch.abacus.android.lib.manager.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskManagerTest {

	private TaskManager taskManager;

	@Before
	public void setUp() {
		// Fetched again before every test from the application context.
		taskManager = TaskManager.instance(ApplicationProvider.getApplicationContext());
	}

	/**
	 * Records every callback as text, e.g. a progress call with 1 and 2 becomes "progress 1/2", so
	 * the expected sequence can be written as a list of strings.
	 */
	private static class Recorder<T> extends AbstractExecutionListener<T> {
		final List<String> events = new ArrayList<>();

		@Override public void onPreExecute() { events.add("pre"); }
		@Override public void onProgressChanged(int progress, int max) { events.add("progress " + progress + "/" + max); }
		@Override public void onExecutionFinished(T result) { events.add("finished " + result); }
		@Override public void onExecutionFailed(Throwable t) { events.add("failed " + t.getMessage()); }
		@Override public void onExecutionCancelled() { events.add("cancelled"); }
		@Override public void onPostExecute() { events.add("post"); }
	}

	/** Runs the main looper until the future has ended. */
	private static void await(ScheduledFuture<?> future) throws Exception {
		// Polls at most 500 times at 10 ms, about five seconds; if the future is still not done by
		// then, the wait gives up and the test goes on to its assertions instead of hanging.
		for (int i = 0; i < 500 && !future.isDone(); i++) {
			Thread.sleep(10);
		}
		// Idling afterwards runs the callbacks queued on the main thread, so the recorded events
		// are complete when the assertions read them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void runsTaskAndReportsProgressAndResultOnMainThread() throws Exception {
		final Recorder<String> listener = new Recorder<>();
		final List<TaskManager.TaskListener.Event> taskEvents = new ArrayList<>();
		// Only the event kind is kept; events between the first and the last are not asserted, so
		// their number does not matter.
		final TaskManager.TaskListener taskListener = (event, task, result, error) -> taskEvents.add(event);
		taskManager.addTaskListener(taskListener);
		// callbacks is how the task talks back: notifyProgressChanged here reaches the listener as
		// onProgressChanged on the main thread.
		final ScheduledFuture<String> future = taskManager.scheduleAsyncTask(callbacks -> {
			callbacks.notifyProgressChanged(1, 2);
			return "done";
		}, listener, null);
		await(future);
		// Removed before asserting so that the list receives no further events after this test.
		taskManager.removeTaskListener(taskListener);

		assertEquals(List.of("pre", "progress 1/2", "finished done", "post"), listener.events);
		assertEquals(TaskManager.TaskListener.Event.SCHEDULED, taskEvents.get(0));
		assertEquals(TaskManager.TaskListener.Event.ENDED, taskEvents.get(taskEvents.size() - 1));
		// Once ENDED was reported the task is expected to be gone even from the widest listing,
		// NONE with nested scopes included.
		assertTrue(taskManager.getTasks(TaskManager.LifecycleScope.NONE, true).isEmpty());
	}

	@Test
	public void reportsFailure() throws Exception {
		final Recorder<Object> listener = new Recorder<>();
		// The thrown exception reaches onExecutionFailed with its message; pre and post still
		// bracket it and onExecutionFinished is not called.
		await(taskManager.scheduleAsyncTask(callbacks -> {
			throw new IllegalStateException("boom");
		}, listener, null));
		assertEquals(List.of("pre", "failed boom", "post"), listener.events);
	}

	@Test
	public void scopedTaskIsCancelledWhenItsActivityStops() throws Exception {
		final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		final CountDownLatch started = new CountDownLatch(1);
		final Recorder<Boolean> listener = new Recorder<>();
		// newJob builds the task step by step: inScope binds it to the activity's STARTED scope,
		// notify attaches the listener and schedule starts it and returns the future.
		final ScheduledFuture<Boolean> future = taskManager.newJob(controller.get(), callbacks -> {
			started.countDown();
			// The body stops only by polling isCancelled, so it ends solely through the
			// cancellation triggered by the activity.
			while (!callbacks.isCancelled()) {
				Thread.sleep(5);
			}
			return true;
		}).inScope(TaskManager.LifecycleScope.STARTED).notify(listener).schedule();
		// Waits until the body is running, so the stop below meets a running task rather than one
		// still queued.
		assertTrue(started.await(5, TimeUnit.SECONDS));

		// Pausing and then stopping leaves the STARTED scope; the listener then sees cancelled
		// instead of finished, even though the body returns true.
		controller.pause().stop();
		await(future);

		assertEquals(List.of("pre", "cancelled", "post"), listener.events);
	}

	@Test
	public void nestedScopesAreContainedInWiderOnes() {
		// The flag decides whether nested scopes count: NONE holds RESUMED only when it is true,
		// and a narrower scope never holds a wider one.
		assertTrue(TaskManager.LifecycleScope.NONE.contains(TaskManager.LifecycleScope.RESUMED, true));
		assertTrue(!TaskManager.LifecycleScope.NONE.contains(TaskManager.LifecycleScope.RESUMED, false));
		assertTrue(!TaskManager.LifecycleScope.RESUMED.contains(TaskManager.LifecycleScope.CREATED, true));
	}
}
