package ch.abacus.android.lib.util.concurrent;

/**
 * Handed to a running {@link Task}: lets it check for cancellation and report progress.
 */
public interface TaskCallbacks {

	boolean isCancelled();

	void notifyProgressChanged(long progress, long maxProgress);

	void notifyMetaInfoChanged(String key, String value);
}
