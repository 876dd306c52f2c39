package ch.abacus.android.abainbox.events;

/**
 * Result of a snapshot job; {@link #CallerID} names the screen that asked for it.
 */
public class BaseSnapshotEvent extends BaseAccountEvent
{
    public String CallerID;
}
