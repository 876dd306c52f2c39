package ch.abacus.android.abaclik2.sync.base;

/**
 * A unit of work run through {@link ExecutionContext#step(String, Step)}, which sets
 * {@link #executionContext} before calling {@link #execute()}.
 */
public abstract class Step<T> {

    public ExecutionContext executionContext;

    public abstract T execute() throws Exception;
}
