/*
 * Background task that downloads an account's configuration list and default configuration again
 * and stores them on the account. It looks up the client entry for the account's verification code
 * and packs the entry and the code into an AccountInfo. It then downloads the configuration and
 * refreshes the account from the DAO session before merging. Only the configurations and the
 * default are replaced, so the user's current selection is kept.
 */
package ch.abacus.android.abaclik2.activity.appconfig;

import android.content.Context;

import ch.abacus.android.abaclik2.activity.account.AccountInfo;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik3.base.BaseTask;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.client.dto.AccountConfig;
import ch.abacus.android.client.dto.directory.DirectoryClientResponse;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import org.koin.java.KoinJavaComponent;

public class AppConfigListTask extends BaseTask<Boolean> {

    private final AbaCliKAccount account;

    public DaoSession daoSession = KoinJavaComponent.get(DaoSession.class);
    public AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
    public CommunicationUtil communicationUtil = KoinJavaComponent.get(CommunicationUtil.class);
    /**
     * execute uses this injected context, not the constructor argument, which only goes to the
     * base class.
     */
    public Context context = KoinJavaComponent.get(Context.class);

    public AppConfigListTask(Context context, AbaCliKAccount account) {
        super(context);
        this.account = account;
    }

    @Override
    public Boolean execute(TaskCallbacks callbacks) throws Exception {
        DirectoryClientResponse clientEntry = communicationUtil.getClientEntry(context, account.getVerificationCode());
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.amid = account.getVerificationCode();
        accountInfo.directoryEntry = clientEntry;

        final AccountConfig rawAccountConfig = accountManager.downloadAccountConfigurations(null, accountInfo, communicationUtil);

        // Refreshing first means the merge starts from the stored state of the account, not from
        // the instance that was passed in.
        daoSession.refresh(account);
        AccountConfig accountConfig = accountManager.getConfiguration(account);
        accountConfig.configurations = rawAccountConfig.configurations;
        accountConfig.defaultConfig = rawAccountConfig.defaultConfig;

        // The account is persisted only when setConfiguration reports success. execute returns
        // true in both cases, so failures only surface as exceptions.
        if (accountManager.setConfiguration(account, accountConfig)) {
            daoSession.update(account);
        }

        return true;
    }
}
