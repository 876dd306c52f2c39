package ch.abacus.android.abainbox.events;

/**
 * An inbox item (message, task, process instance) was added; {@link #itemType} is its type name.
 */
public class InboxItemAddedEvent
{
    public final String itemType;
    public final Long   id;

    public InboxItemAddedEvent(String itemType, Long id)
    {
        this.itemType = itemType;
        this.id = id;
    }
}
