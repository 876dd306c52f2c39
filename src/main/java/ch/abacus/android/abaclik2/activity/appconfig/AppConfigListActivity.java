/*
 * Lists the configurations stored on one account and lets the user choose which one is current.
 * The account id comes from an intent extra, and getAccount reloads the account on every call.
 * createRemoteRefreshTask supplies a task that downloads fresh configurations. The loader builds
 * the list from what is stored on the account, marks the current and default entries, and sorts
 * the list by description. Tapping an entry stores its id as the current configuration, persists
 * the account if that configuration was accepted, and closes the screen.
 */
package ch.abacus.android.abaclik2.activity.appconfig;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.client.dto.AccountConfig;
import ch.abacus.android.lib.util.concurrent.Task;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.koin.java.KoinJavaComponent;

public class AppConfigListActivity extends ListActivity<AppConfigItem> {

    private static final String TAG = AppConfigListActivity.class.getName();

    /**
     * Key for the account id extra; the class name prefix keeps it from clashing with other
     * extras.
     */
    public static final String EXTRA_ACCOUNT_ID = TAG + ":accountId";

    public AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);

    private AppConfigListAdapter appConfigListAdapter;

    @BindView(R.id.app_bar_caption) TextView appBarCaption;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Selection handler. The screen finishes even when no account can be found, so a missing
        // extra simply closes the list.
        appConfigListAdapter = new AppConfigListAdapter(this, item -> {
            AbaCliKAccount account = getAccount();
            if (account != null) {

                AccountConfig configuration = accountManager.getConfiguration(account);
                // Only the current selection is replaced; the configurations and the default stay
                // as they were.
                configuration.currentConfig = new JsonPrimitive(item.id);

                // The account is written back only when setConfiguration returns true.
                if (accountManager.setConfiguration(account, configuration)) {
                    accountManager.update(account);
                }
            }

            finish();
        });

        setListContent(appConfigListAdapter, null);
        // Search is turned off because createLoader never uses its query.
        setSearchEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AbaCliKAccount account = getAccount();
        if (account != null) {
            appBarCaption.setText(account.getName());
            appBarCaption.setVisibility(View.VISIBLE);
        } else {
            appBarCaption.setVisibility(View.GONE);
        }
    }

    public AbaCliKAccount getAccount() {
        // A missing extra yields -1, which maps to null without any lookup.
        long accountId = getIntent().getLongExtra(EXTRA_ACCOUNT_ID, -1);
        return accountId == -1 ? null : accountManager.loadById(accountId);
    }

    @Override
    protected Task<Boolean> createRemoteRefreshTask(boolean background) {
        AbaCliKAccount account = getAccount();
        // Without an account no refresh task is created.
        return account == null ? null : new AppConfigListTask(this, account);
    }

    @Override
    protected AsyncLoader<?> createLoader(String query) {
        return new AsyncLoader<List<AppConfigItem>>() {

            @Override
            public List<AppConfigItem> load(TaskCallbacks callbacks) {
                AbaCliKAccount account = getAccount();
                // Returning null leaves the adapter's current data in place, because onApplyResult
                // ignores null.
                if (account == null) return null;

                AccountConfig configuration = accountManager.getConfiguration(account);
                if (configuration.configurations == null) return null;

                List<AppConfigItem> result = new ArrayList<>();

                for (Map.Entry<String, JsonObject> entry : configuration.configurations.entrySet()) {
                    AppConfigItem item = new AppConfigItem();
                    item.description = entry.getValue().get("description").getAsString();
                    item.id = entry.getKey();

                    // Each entry's key is compared with the current and default ids. A flag is
                    // left unset when its id is null.
                    JsonPrimitive currentConfig = configuration.currentConfig;
                    if (currentConfig != null) {
                        item.isCurrent = entry.getKey().equals(currentConfig.getAsString());
                    }

                    JsonPrimitive defaultConfig = configuration.defaultConfig;
                    if (defaultConfig != null) {
                        item.isDefault = entry.getKey().equals(defaultConfig.getAsString());
                    }

                    result.add(item);
                }
                // Sorts by description with String.compareTo, which is case sensitive: "Beta"
                // sorts before "alpha" because 'B' (66) is lower than 'a' (97).
                Collections.sort(result, (l, r) -> l.description.compareTo(r.description));
                return result;
            }

            @Override
            public void onApplyResult(List<AppConfigItem> data) {
                if (data != null) {
                    appConfigListAdapter.setDataByRef(data);
                }
            }
        };
    }
}
