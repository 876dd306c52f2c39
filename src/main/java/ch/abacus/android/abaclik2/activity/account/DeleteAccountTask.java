/*
 * Removes one account and everything stored for it: payment media, items, zones, preferences,
 * messages, tasks, process instances, the account record and its private cache directory. Each
 * helper is taken from the Koin container when the task object is built, and the account to remove
 * is fixed by the constructor. After the record is gone, the task checks whether any visible
 * account remains and, if none does, unhides the demo account. The task ends by deleting the cache
 * directory.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.content.Context;

import ch.abacus.android.abaclik2.application.AbaClikApplicationProperties;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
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

public class DeleteAccountTask extends BaseTask<Void> {
    private static final String TAG = DeleteAccountTask.class.getName();

    /**
     * Resolved from Koin at construction time, so the container must be started before this task
     * is created.
     */
    public DaoSession daoSession = KoinJavaComponent.get(DaoSession.class);
    protected ItemManager itemManager = KoinJavaComponent.get(ItemManager.class);
    protected AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
    protected AbaCliKPreferenceManager preferenceManager = KoinJavaComponent.get(AbaCliKPreferenceManager.class);
    protected ZoneManager zoneManager = KoinJavaComponent.get(ZoneManager.class);
    protected PaymentMediumManager paymentMediumManager = KoinJavaComponent.get(PaymentMediumManager.class);
    protected AbaClikApplicationProperties applicationProperties = KoinJavaComponent.get(AbaClikApplicationProperties.class);
    protected MessageStore messageStore = KoinJavaComponent.get(MessageStore.class);
    protected TaskStore taskStore = KoinJavaComponent.get(TaskStore.class);
    protected FileStore fileStore = KoinJavaComponent.get(FileStore.class);
    protected ProcessInstanceStore processInstanceStore = KoinJavaComponent.get(ProcessInstanceStore.class);

    private final AbaCliKAccount account;

    public DeleteAccountTask(Context context, AbaCliKAccount account) {
        super(context);
        this.account = account;
    }

    @Override
    public Void execute(TaskCallbacks callbacks) throws Exception {
        AbaLog.Companion.d(TAG, "deleting account...");

        // The cache path is resolved before any data is removed, so it is derived from the account
        // as it stands before removal.
        File privateAccountCacheDir = fileStore.getPrivateAccountCacheDir(account, null);

        // The related data is purged first and the account record last.
        paymentMediumManager.deleteByAccount(account.getId());
        itemManager.purgeAccountData(account);
        zoneManager.purgeAccountData(account);
        preferenceManager.deleteByAccount(account.getId());
        messageStore.deleteAllDataForAccount(account);
        taskStore.deleteAllDataForAccount(account);
        processInstanceStore.deleteAllDataForAccount(account);

        // remove account record
        accountManager.remove(account);

        // Deleted and hidden accounts do not count here, so removing the last visible account
        // triggers the fallback below.
        if (accountManager.loadAllNonDeletedNonHidden().isEmpty()) {
            // The demo account is found by its fixed global id; if it does not exist locally,
            // nothing is unhidden and the account list may stay empty.
            AbaCliKAccount demoAccount = accountManager.loadByGlobalId("{BD3D9F7B-A0BA-4344-AE35-D128D95046BF}");
            if (demoAccount != null) {
                demoAccount.setHidden(false);
                accountManager.update(demoAccount);
            }
        }

        // delete cache dir
        if (privateAccountCacheDir != null) {
            // A failure while deleting files is only logged, so the task still completes after the
            // database records are gone.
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
