package ch.abacus.android.abaclik2.sync.base;

/**
 * A unit of work run through {@link ExecutionContext#step(String, Step)}, which sets
 * {@link #executionContext} before calling {@link #execute()}.
 */
public abstract class Step<T> {

    public ExecutionContext executionContext;

    public abstract T execute() throws Exception;

    /**
     * Runs a nested step in this step's execution context.
     */
    protected <R> R step(String message, Step<R> step) throws Exception {
        return executionContext.step(message, step);
    }
}
