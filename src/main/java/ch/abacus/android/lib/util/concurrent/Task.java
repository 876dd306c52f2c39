package ch.abacus.android.lib.util.concurrent;

/**
 * A unit of work run by the task manager on a background thread.
 *
 * @param <T> result type
 */
public interface Task<T> {

	T execute(TaskCallbacks callbacks) throws Exception;
}
