package ch.abacus.android.abaclik2.manager;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;

/**
 * Posted on the event bus when the user picks another current account.
 */
public class OnCurrentAccountChangedEvent {
    public final AbaCliKAccount account;

    public OnCurrentAccountChangedEvent(AbaCliKAccount account) {
        this.account = account;
    }
}
