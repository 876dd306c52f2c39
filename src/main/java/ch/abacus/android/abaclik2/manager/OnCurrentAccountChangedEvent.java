package ch.abacus.android.abaclik2.manager;

/**
 * Posted on the event bus when the user picks another current account.
 */
public class OnCurrentAccountChangedEvent {
    /** The id of the new current account; null when there is none. */
    public final Long accountId;

    public OnCurrentAccountChangedEvent(Long accountId) {
        this.accountId = accountId;
    }
}
