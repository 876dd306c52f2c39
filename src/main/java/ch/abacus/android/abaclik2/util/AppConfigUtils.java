/*
 * Reads settings from the active app configuration of accounts and turns them into values the UI
 * uses. Single-account getters go through acquireAppSetting, which falls back to the current
 * account when given null. The multi-account checks collect one entry per account with
 * acquireAppSettingList and then combine the entries. A null entry means the account had no
 * configuration or the setting was missing, and the public methods differ in whether they read
 * that as allowed, as not allowed or as a default.
 */
package ch.abacus.android.abaclik2.util;

import ch.abacus.android.abaclik2.dashboard.DashboardLayout;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.persistence.ColumnOrder;
import ch.abacus.android.abaclik2.persistence.Ordering;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.data.LayoutConfig;
import ch.abacus.android.persistence.Order;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.koin.java.KoinJavaComponent;

public class AppConfigUtils {

    private static final String TAG = AppConfigUtils.class.getName();

    /**
     * Resolved from Koin when the object is created.
     */
    public AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);

    /**
     * @return the application configuration or null if not found
     */
    private JsonObject acquireAppConfig(AbaCliKAccount account) {
        // A null account means the current one; if there is no current account either, the lookup
        // yields null.
        if (account == null) {
            account = accountManager.getCurrentAccount();
        }

        return (account == null) ? null : accountManager.getConfiguration(account).getActiveAppConfiguration();
    }

    /**
     * @return the application configuration setting or null if not found
     */
    private <T> T acquireAppSetting(AbaCliKAccount account, String path, Class<T> type) {
        JsonObject appConfig = acquireAppConfig(account);
        // Returns null without asking the manager when no configuration exists.
        return (appConfig == null) ? null : accountManager.getAppSetting(appConfig, type, path).value;
    }


    /**
     * @return a list of application configuration settings for each account, with null where not found
     */
    private <T> List<T> acquireAppSettingList(List<AbaCliKAccount> accounts, String path, Class<T> type) {
        // Entries follow the order of accounts, one per account, so an empty account list gives an
        // empty result.
        List<T> appSettings = new ArrayList<>();
        for (AbaCliKAccount account : accounts) {
            JsonObject appConfig = acquireAppConfig(account);
            appSettings.add(
                    (appConfig == null) ? null : accountManager.getAppSetting(appConfig, type, path).value
            );
        }
        return appSettings;
    }

    /**
     * @return true, if at least one account allows creating standalone or the configuration is not available
     */
    public boolean canCreateStandalone() {
        List<Boolean> codes = acquireAppSettingList(accountManager.loadAllAbacusAccounts(),"accountList.canCreateStandalone", Boolean.class);

        // True with no accounts, with any account missing the setting, or with any account
        // allowing it; e.g. [FALSE, null] gives true, [FALSE, FALSE] gives false.
        return codes.isEmpty() || codes.contains(null) || codes.contains(Boolean.TRUE);
    }

    public LayoutConfig getActivityDetailsLayout() {
        return acquireAppSetting(null, "activityDetails.layout", LayoutConfig.class);
    }

    public DashboardLayout getDashboardLayout() {
        return acquireAppSetting(null, "dashboard.layout", DashboardLayout.class);
    }

    public LayoutConfig getDocumentDetailsLayout() {
        return acquireAppSetting(null, "documentDetails.layout", LayoutConfig.class);
    }

    public LayoutConfig getExpenseDetailsLayout() {
        return acquireAppSetting(null, "expenseDetails.layout", LayoutConfig.class);
    }

    public Ordering getOrderingForActivityTypes() {
        // Null tells callers to keep their default ordering; only the value byNumber switches to
        // an ascending numeric sort on the RemoteCustomId column, and any other or missing value
        // keeps the default.
        Ordering ordering = null; // default
        String sort   = acquireAppSetting(null, "sortOrder.activityTypes", String.class);
        if ("byNumber".equals(sort)) {
            ordering = new Ordering();
            ordering.addColumnOrder(ColumnOrder.create(EnumeratorDao.Properties.RemoteCustomId.columnName, Order.ASC_NUMERIC));
        }
        return ordering;
    }

    public Ordering getOrderingForProjects() {
        Ordering ordering = null; // default
        // Same rule as for activity types, read from the projects key.
        String sort   = acquireAppSetting(null, "sortOrder.projects", String.class);
        if ("byNumber".equals(sort)) {
            ordering = new Ordering();
            ordering.addColumnOrder(ColumnOrder.create(EnumeratorDao.Properties.RemoteCustomId.columnName, Order.ASC_NUMERIC));
        }
        return ordering;
    }

    public int getTimeSpinnerResolution() {
        // A missing setting and minutes1 both give 1; any other string, such as minutes5 or an
        // unknown value, gives 5.
        String name = acquireAppSetting(null, "timeSpinner.resolution", String.class);
        if (name == null) {
            return 1;
        }

        return ("minutes1".equals(name)) ? 1 : 5;
    }

    /**
     * @return true, if this application has a beta version available
     */
    public boolean isBetaVersionAvailable () {
        List<Boolean> codes = acquireAppSettingList(accountManager.loadAllAbacusAccounts(),"betaVersion.available", Boolean.class);

        // Unlike the other checks, missing settings and an empty account list give false; only an
        // explicit TRUE from some account gives true.
        return codes.contains(Boolean.TRUE);
    }

    /**
     * @return true, if messaging is active for at least one of the maintained accounts or configuration not available.
     */
    public boolean isMessagingActive() {
        List<AbaCliKAccount> accounts = new ArrayList<>();

        // A failed lookup is logged and leaves the list empty, which makes the result below true.
        try {
            accounts.addAll(accountManager.loadAllForInbox(null));
        } catch (AccountNotFoundException e) {
            e.printStackTrace();
            AbaLog.Companion.wtf(TAG, e);
        }

        List<Boolean> results = acquireAppSettingList(accounts,"messaging.active", Boolean.class);
        return results.isEmpty() || results.contains(null) || results.contains(Boolean.TRUE);
    }


    /**
     * @return true, if messaging is active for this account or configuration not available.
     */
    public boolean isMessagingActiveFor(AbaCliKAccount account) {
        Boolean value = acquireAppSetting(account, "messaging.active", Boolean.class);
        // A missing configuration or setting counts as active.
        return value == null || value;
    }

}
