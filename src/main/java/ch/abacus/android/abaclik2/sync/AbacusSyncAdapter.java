/*
 * Sync adapter that turns each system sync into a SyncRequest and runs it on AbacusSyncWorker
 * while the sync thread waits. When the extras carry no request, it falls back to a full sync.
 */
package ch.abacus.android.abaclik2.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;

import java.util.concurrent.Future;

public class AbacusSyncAdapter extends AbstractThreadedSyncAdapter {

    public static final boolean DEFAULT_PARALLEL_SYNC = true;

    private AbaCliKAccountManager accountManager;

    private AbacusSyncAdapter(final Context context, final boolean autoInitialize, final boolean parallelSync) {
        super(context, autoInitialize, parallelSync);
    }

    public AbacusSyncAdapter(final Context context, final AbaCliKAccountManager accountManager) {
        // autoInitialize is true and parallel syncs are allowed, so syncs for different accounts
        // may run at the same time.
        this(context, true, DEFAULT_PARALLEL_SYNC);
        this.accountManager = accountManager;
    }

    @Override
    public void onPerformSync(final Account account, final Bundle extras, final String authority, final ContentProviderClient provider, final SyncResult syncResult) {
        SyncRequest syncRequest = SyncRequest.fromJSON(extras.getString(AbacusAccountSync.EXTRAS_SYNC_REQUESTS));

        // Without a request in the extras, the account type comes from the stored account for this
        // system account, or else from the current account.
        if (syncRequest == null) {
            AbaCliKAccount abaCliKAccount = accountManager.loadBySystemAccount(account);

            if (abaCliKAccount == null) {
                abaCliKAccount = accountManager.getCurrentAccount();
            }

            syncRequest = AbacusAccountSync.createFullSyncRequest(account, abaCliKAccount.getTypeEnum());
        }

        final Future<Boolean> future = AbacusSyncWorker.schedule(getContext(), syncRequest);

        try {
            // Blocks until the worker finishes. An interrupt, such as one from cancelling, or a
            // failed task lands in the catch and counts as an I/O error. A false result is not
            // counted.
            future.get();
        } catch (final Exception e) {
            syncResult.stats.numIoExceptions++;
        }
    }

    @Override
    public void onSyncCanceled(final Thread thread) {
        super.onSyncCanceled(thread);
    }
}
