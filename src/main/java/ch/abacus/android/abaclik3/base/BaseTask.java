package ch.abacus.android.abaclik3.base;

import android.content.Context;

import ch.abacus.android.lib.util.concurrent.Task;

/**
 * Base class for tasks that hold a context.
 *
 * @param <Result> The result type of this task.
 */
public abstract class BaseTask<Result> implements Task<Result> {

    private final Context context;

    /**
     * The context is held as long as the task is reachable. Passing an activity keeps that
     * activity reachable too.
     */
    public BaseTask(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

}
