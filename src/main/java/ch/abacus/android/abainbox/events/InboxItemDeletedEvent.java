package ch.abacus.android.abainbox.events;

/**
 * An inbox item (message, task, process instance) was deleted; {@link #itemType} is its type name.
 */
public class InboxItemDeletedEvent
{
    public final String itemType;
    public final Long   id;

    public InboxItemDeletedEvent(String itemType, Long id)
    {
        this.itemType = itemType;
        this.id = id;
    }
}
