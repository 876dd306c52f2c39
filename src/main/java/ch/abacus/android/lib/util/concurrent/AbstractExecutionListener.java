/*
 * Every callback is an empty no-op, so a subclass overrides only the events it needs.
 */
package ch.abacus.android.lib.util.concurrent;

/**
 * An {@link ExecutionListener} that does nothing; subclasses override what they need.
 */
public abstract class AbstractExecutionListener<T> implements ExecutionListener<T> {

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onPostExecute() {
	}

	@Override
	public void onProgressChanged(int progress, int max) {
	}

	@Override
	public void onMetaInfoChanged(String key, String value) {
	}

	@Override
	public void onExecutionFinished(T result) {
	}

	@Override
	public void onExecutionFailed(Throwable throwable) {
	}

	@Override
	public void onExecutionCancelled() {
	}

	/**
	 * Returning false means this listener never asks for the execution to stop.
	 */
	@Override
	public boolean isCancelled() {
		return false;
	}
}
