package ch.abacus.android.abaclik2.sync.events;

import android.accounts.Account;
import android.net.Uri;

/**
 * A sync (or a named part of it) started.
 */
public class SyncStartedEvent extends SyncEvent {

    public SyncStartedEvent(Long accountId, Account account, Uri uri) {
        super(accountId, account, uri);
    }
}
