package ch.abacus.android.abaclik2.sync.events;

import android.accounts.Account;
import android.net.Uri;

/**
 * Posted on the event bus for a sync fence URI (see AbacusContentProvider).
 */
public class SyncEvent {

    public final Long accountId;
    public final Account account;
    public final Uri uri;

    public SyncEvent(Long accountId, Account account, Uri uri) {
        this.accountId = accountId;
        this.account = account;
        this.uri = uri;
    }
}
