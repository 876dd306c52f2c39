package ch.abacus.android.abaclik2.activity.base.viewmodel;

import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

/**
 * Loads a list's content in the background ({@link #load}) and applies it on the UI thread
 * ({@link #onApplyResult}).
 */
public abstract class AsyncLoader<T> {

    /**
     * Runs on a worker thread.
     */
    public abstract T load(TaskCallbacks callbacks) throws Exception;

    /**
     * Runs on the UI thread with the result of {@link #load}.
     */
    public abstract void onApplyResult(T result);
}
