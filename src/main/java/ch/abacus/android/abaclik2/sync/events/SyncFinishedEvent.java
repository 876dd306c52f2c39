package ch.abacus.android.abaclik2.sync.events;

import android.accounts.Account;
import android.net.Uri;

/**
 * A sync (or a named part of it) ended, with or without errors.
 */
public class SyncFinishedEvent extends SyncEvent {

    public SyncFinishedEvent(Long accountId, Account account, Uri uri) {
        super(accountId, account, uri);
    }
}
