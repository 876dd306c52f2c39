package ch.abacus.android.abaclik2.sync.base;

import ch.abacus.android.lib.message.ErrorDescriptor;
import ch.abacus.android.lib.message.Status;
import ch.abacus.android.message.LogMessage;

import java.util.List;

/**
 * What a running sync (or a step of it) offers the code it runs: cancellation, nested timed steps,
 * logging, progress and the errors collected so far.
 */
public interface ExecutionContext {

    boolean isCancelled();

    int getErrorCount();

    int getIoExceptionCount();

    List<Status> getErrorDescriptors();

    void incrementErrorCounter(int amount);

    /**
     * Opens a nested step and returns the depth after opening it.
     */
    int beginStep(String message);

    /**
     * Closes the innermost step and returns the depth left.
     */
    int endStepAt();

    /**
     * Closes steps until fewer than depth are open and returns the depth left.
     */
    int endStepAt(int depth);

    int depth();

    <T> T step(String message, Step<T> step) throws Exception;

    void log(LogMessage.Level level, String message, Throwable e);

    void log(LogMessage.Level level, String message);

    void notifyProgressChanged(int progress, int max);

    void setExtraText(String label, String unit);

    void addError(ErrorDescriptor errorDescriptor);

    void addError(String errorMessage);
}
