/*
 * Resets one account by purging its items, zones, payment media, messages, tasks, process
 * instances and private cache directory, while keeping the account record and its preferences.
 * Helpers come from the Koin container when the task object is built. The cache path is resolved
 * before any data is purged.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.content.Context;

import ch.abacus.android.abaclik2.application.AbaClikApplicationProperties;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.PaymentMediumManager;
import ch.abacus.android.abaclik2.manager.ZoneManager;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.base.BaseTask;
import ch.abacus.android.abainbox.store.MessageStore;
import ch.abacus.android.abainbox.store.ProcessInstanceStore;
import ch.abacus.android.abainbox.store.TaskStore;
import ch.abacus.android.lib.util.FileUtils;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import java.io.File;

import org.koin.java.KoinJavaComponent;

public class RestoreAccountTask extends BaseTask<Void> {

    private static final String TAG = RestoreAccountTask.class.getName();

    /**
     * Resolved from Koin at construction time, so the container must be started before this task
     * is created.
     */
    public DaoSession daoSession = KoinJavaComponent.get(DaoSession.class);
    protected ItemManager itemManager = KoinJavaComponent.get(ItemManager.class);
    protected AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
    protected ZoneManager zoneManager = KoinJavaComponent.get(ZoneManager.class);
    protected PaymentMediumManager paymentMediumManager = KoinJavaComponent.get(PaymentMediumManager.class);
    protected AbaClikApplicationProperties applicationProperties = KoinJavaComponent.get(AbaClikApplicationProperties.class);
    protected MessageStore messageStore = KoinJavaComponent.get(MessageStore.class);
    protected TaskStore taskStore = KoinJavaComponent.get(TaskStore.class);
    protected FileStore fileStore = KoinJavaComponent.get(FileStore.class);
    protected ProcessInstanceStore processInstanceStore = KoinJavaComponent.get(ProcessInstanceStore.class);

    private final AbaCliKAccount account;

    public RestoreAccountTask(Context context, AbaCliKAccount account) {
        super(context);
        this.account = account;
    }

    @Override
    public Void execute(TaskCallbacks callbacks) throws Exception {
        AbaLog.Companion.d(TAG, "deleting account...");

        // Looked up before the purge so the path comes from the account as it stood before the
        // reset.
        File privateAccountCacheDir = fileStore.getPrivateAccountCacheDir(account, null);

        // reset account data
        itemManager.purgeAccountData(account);
        // Unlike DeleteAccountTask, preferences and the account record are left in place, so the
        // account stays listed and can be filled again.
        zoneManager.purgeAccountData(account);
        paymentMediumManager.deleteByAccount(account.getId());
        messageStore.deleteAllDataForAccount(account);
        taskStore.deleteAllDataForAccount(account);
        processInstanceStore.deleteAllDataForAccount(account);

        // delete cache dir
        if (privateAccountCacheDir != null) {
            // A failure while deleting files is only logged; the purged database data stays purged
            // and the task still completes normally.
            try {
                FileUtils.deleteRecursive(privateAccountCacheDir);
            } catch (Exception ex) {
                ex.printStackTrace();
                AbaLog.Companion.e(TAG, "failed to delete account cache dir: " + privateAccountCacheDir);
            }
        }
        return null;
    }
}
