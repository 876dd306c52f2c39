/*
 * Starts sync requests for the app's accounts and passes sync progress to listeners over the
 * default EventBus. Each start command reaches handleMessage on the BasicService worker thread.
 * There the intent action becomes one upload, download or full SyncRequest for each account of a
 * syncable type, and the request goes to the account manager. The sync adapter is created in
 * doStartup, and onBind returns its binder. notifyChange turns a sync state into an event on the
 * default bus, where listeners added through addSyncListener receive it.
 */
package ch.abacus.android.abaclik2.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik2.sync.events.SyncEvent;
import ch.abacus.android.abaclik2.sync.events.SyncFinishedEvent;
import ch.abacus.android.abaclik2.sync.events.SyncStartedEvent;
import ch.abacus.android.message.LogMessage;

import org.greenrobot.eventbus.EventBus;
import org.koin.java.KoinJavaComponent;

public class AbacusSyncService extends BasicService {

    private static final String TAG = AbacusSyncService.class.getName();

    /**
     * Intent actions read by handleMessage; any other action, including none, leads to a full
     * sync.
     */
    public static final String INTENT_ACTION_UPLOAD = "upload";
    public static final String INTENT_ACTION_DOWNLOAD = "download";

    public AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
    public AbaClikNotificationManager notificationManager = KoinJavaComponent.get(AbaClikNotificationManager.class);

    /**
     * Created in doStartup and cleared in doShutdown; onBind depends on it being set.
     */
    private AbacusSyncAdapter abacusSyncAdapter = null;

    public static void addSyncListener(Uri uri, boolean isSync, AbacusSyncListener syncListener) {
        // The query is stripped so a listener matches a base URI whatever its query parameters
        // are; adding the same base URI again overwrites its isSync flag.
        syncListener.baseUris.put(uri.buildUpon().clearQuery().build(), isSync);
        // EventBus rejects registering the same subscriber twice, so only the first URI a listener
        // gets leads to registration.
        if (!EventBus.getDefault().isRegistered(syncListener)) {
            EventBus.getDefault().register(syncListener);
        }
    }

    public static void removeSyncListener(AbacusSyncListener syncListener) {
        // Drops every base URI at once; a single URI cannot be removed on its own.
        syncListener.baseUris.clear();
        EventBus.getDefault().unregister(syncListener);
    }

    @Override
    protected void doStartup() {
        abacusSyncAdapter = new AbacusSyncAdapter(this, accountManager);
    }

    @Override
    protected void doShutdown() {
        abacusSyncAdapter = null;
    }

    @Override
    protected void handleMessage(Message msg) {
        if (msg.obj instanceof Intent) {
            Intent intent = (Intent) msg.obj;
            // Each stored account gets its own request; accounts without a syncable type are
            // skipped.
            for (final AbaCliKAccount account : accountManager.loadAll()) {
                if (!accountManager.hasSyncableType(account)) {
                    continue;
                }

                try {
                    SyncRequest request;
                    // A null action becomes an empty string, so the switch does not throw and
                    // falls to the full-sync case.
                    switch (intent.getAction() != null ? intent.getAction() : "") {
                    case INTENT_ACTION_UPLOAD:
                        request = AbacusAccountSync.createUploadSyncRequest(
                                accountManager.getSystemAccount(account), account.getTypeEnum());
                        break;
                    case INTENT_ACTION_DOWNLOAD:
                        request = AbacusAccountSync.createDownloadSyncRequest(
                                accountManager.getSystemAccount(account), account.getTypeEnum());
                        break;
                    default:
                        request = AbacusAccountSync.createFullSyncRequest(
                                accountManager.getSystemAccount(account), account.getTypeEnum());
                        break;
                    }
                    // Marks every request this service issues as not started by the user.
                    request.putGlobalExtra(ContentResolver.SYNC_EXTRAS_MANUAL, false);
                    accountManager.requestSync(this, request);

                } catch (AccountNotFoundException e) {
                    // A missing system account only stops this account's request; the loop goes on
                    // with the next account.
                    notificationManager.log(LogMessage.Level.ERROR, TAG, "missing system account", e);
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder comes from the adapter made in doStartup, which BasicService.onCreate calls
        // before the service can be bound.
        return abacusSyncAdapter.getSyncAdapterBinder();
    }

    public static void notifyChange(final android.accounts.Account account, AbaCliKAccount abaCliKAccount, String table, String tag, AbacusContentProvider.UriType type) {
        // The fence URI built from account, table, tag and type is what the event carries to
        // listeners.
        final Uri uri = AbacusContentProvider.createFenceUri(account, table, tag, type);
        // Stays null when no app account is given, so events may carry a null account id.
        Long accountId = null;
        if (abaCliKAccount != null) {
            accountId = abaCliKAccount.getId();
        }

        SyncEvent event;
        switch (type) {
            case SYNC_STARTED:
                event = new SyncStartedEvent(accountId, account, uri);
                break;
            case SYNC_SUCCEEDED:
                event = new SyncFinishedEvent(accountId, account, uri);
                break;
            // Success and failure both produce a SyncFinishedEvent; only the URI built from the
            // type differs.
            case SYNC_FAILED:
                event = new SyncFinishedEvent(accountId, account, uri);
                break;
            default:
                event = new SyncEvent(accountId, account, uri);
        }
        // Posted to the default EventBus, the same bus addSyncListener registers on.
        EventBus.getDefault().post(event);
    }
}
