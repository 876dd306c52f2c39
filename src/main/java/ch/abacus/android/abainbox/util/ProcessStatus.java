package ch.abacus.android.abainbox.util;

/**
 * State of a process instance on the server.
 */
public enum ProcessStatus
{
    Running,
    Waiting,
    Finished,
    Canceled,
    Error;

    public boolean isFinished()
    {
        return this == Finished || this == Canceled;
    }

    public boolean isWaiting()
    {
        return this == Waiting;
    }
}
