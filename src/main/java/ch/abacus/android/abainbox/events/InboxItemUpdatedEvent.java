package ch.abacus.android.abainbox.events;

/**
 * An inbox item (message, task, process instance) was updated; {@link #itemType} is its type name.
 */
public class InboxItemUpdatedEvent
{
    public final String itemType;
    public final Long   id;

    public InboxItemUpdatedEvent(String itemType, Long id)
    {
        this.itemType = itemType;
        this.id = id;
    }
}
