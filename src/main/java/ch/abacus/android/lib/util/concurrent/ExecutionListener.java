package ch.abacus.android.lib.util.concurrent;

/**
 * Receives the lifecycle of a task execution on the main thread.
 *
 * @param <T> result type
 */
public interface ExecutionListener<T> {

	void onPreExecute();

	void onPostExecute();

	void onProgressChanged(int progress, int max);

	void onMetaInfoChanged(String key, String value);

	void onExecutionFinished(T result);

	void onExecutionFailed(Throwable throwable);

	void onExecutionCancelled();

	boolean isCancelled();
}
