package ch.abacus.android.abainbox.events;

/**
 * Result of a background job for one account. A job that went wrong sets {@link #error}.
 */
public class BaseAccountEvent
{
    public String accountName;
    public String error;
    public long   startTime;

    public String getErrorText()
    {
        return error;
    }
}
