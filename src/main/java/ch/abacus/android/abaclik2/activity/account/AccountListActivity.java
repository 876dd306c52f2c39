/*
 * Shows the accounts in a list and routes row actions to account screens and background tasks.
 * onCreate reads the selection filter from the extras written by createIntent, builds the adapter,
 * wires its row callbacks to this activity, and prepares a change listener that is registered only
 * between onStart and onStop. Each load through createLoader queries the account manager with the
 * current search text, the stored selection and ascending order. Edit, add, delete and restore are
 * also static methods that take any AbaCliKActivity, so other screens can reuse them. Delete and
 * restore ask for confirmation and refresh the calling activity when their task finishes.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.base.DialogExecutionListener;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncAdapterLoader;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.application.AbaClikApplicationProperties;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.manager.PaymentMediumManager;
import ch.abacus.android.abaclik2.manager.ZoneManager;
import ch.abacus.android.abaclik2.manager.base.BasicAccountManager;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abaclik2.sync.AbacusAccountSync;
import ch.abacus.android.abaclik3.modules.accounts.abaninja.CreateAbaNinjaAccountActivity;
import ch.abacus.android.abainbox.store.MessageStore;
import ch.abacus.android.abainbox.store.ProcessInstanceStore;
import ch.abacus.android.abainbox.store.TaskStore;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.persistence.Order;

import java.util.List;

import org.koin.java.KoinJavaComponent;

public class AccountListActivity extends ListActivity<AbaCliKAccount> {

    /**
     * The extra keys below are built from the fully qualified class name, so they cannot collide
     * with keys used by other activities.
     */
    private static final String TAG = AccountListActivity.class.getName();

    public static final String EXTRA_SELECTION = TAG + ":selection";
    public static final String EXTRA_SELECTION_ARGS = TAG + ":selectionArgs";

    /**
     * These collaborators are resolved from the Koin container when the instance is constructed,
     * so they are available before onCreate runs.
     */
    public AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
    public ZoneManager zoneManager = KoinJavaComponent.get(ZoneManager.class);
    PaymentMediumManager paymentMediumManager = KoinJavaComponent.get(PaymentMediumManager.class);
    AbaClikApplicationProperties applicationProperties = KoinJavaComponent.get(AbaClikApplicationProperties.class);
    protected MessageStore messageStore = KoinJavaComponent.get(MessageStore.class);
    protected TaskStore taskStore = KoinJavaComponent.get(TaskStore.class);
    protected FileStore fileStore = KoinJavaComponent.get(FileStore.class);
    protected ProcessInstanceStore processInstanceStore = KoinJavaComponent.get(ProcessInstanceStore.class);

    private AccountListAdapter accountListAdapter;
    private BasicAccountManager.ChangeListener<AbaCliKAccount> changeListener;
    /**
     * order, selection and selectionArgs are set once in onCreate and reused on every reload that
     * createLoader performs.
     */
    private Order order;
    private String selection;
    private String[] selectionArgs;

    /**
     * Packs the list mode and the selection with its arguments into one bundle, under the same
     * keys onCreate reads back; a null selection or argument array is stored as null and read back
     * as null.
     */
    public static Intent createIntent(Context context, String selection, String[] selectionArgs, int mode) {
        Intent result = new Intent(context, AccountListActivity.class);

        Bundle extras = new Bundle();
        extras.putInt(ListActivity.EXTRA_MODE, mode);
        extras.putString(EXTRA_SELECTION, selection);
        extras.putStringArray(EXTRA_SELECTION_ARGS, selectionArgs);
        result.putExtras(extras);

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras() returns null for an intent without extras, so this activity relies on being
        // started with an intent built like createIntent's.
        Bundle extras = getIntent().getExtras();
        selection = extras.getString(EXTRA_SELECTION);
        selectionArgs = extras.getStringArray(EXTRA_SELECTION_ARGS);
        order = Order.ASC;

        // The adapter is created with the current mode so the row buttons match it at launch;
        // onModeChanged keeps it in step afterwards.
        accountListAdapter = new AccountListAdapter(this, getMode(), accountManager,
                notificationManager, applicationProperties);
        // Each row callback forwards to an overridable instance method, and those methods delegate
        // to the static versions at the end of the class.
        accountListAdapter.setItemActionListener(new AccountListAdapter.ActionListener() {
            @Override
            public void onClick(View view, AbaCliKAccount account) {
                itemClicked(view, account);
            }

            @Override
            public void onDelete(AbaCliKAccount account) {
                onDeleteItem(account);
            }

            @Override
            public void onRestore(AbaCliKAccount account) {
                 onRestoreAccount(account);
            }

            @Override
            public void onEdit(View view, AbaCliKAccount account) {
                onEditItem(view, account);
            }

            // Requests a full sync for the Android system account linked to this account and its
            // type; if no system account is found, the exception is logged and shown as an error
            // message instead of propagating.
            @Override
            public void onSync(AbaCliKAccount account) {
                try {
                    accountManager.requestSync(
                            AccountListActivity.this,
                            AbacusAccountSync.createFullSyncRequest(
                                    accountManager.getSystemAccount(account), account.getTypeEnum()));
                } catch (AccountNotFoundException e) {
                    e.printStackTrace();
                    newMessage().withLevel(LogMessage.Level.ERROR).forThrowable(e).show();
                }
            }

            @Override
            public void onClearCaches(AbaCliKAccount account) {
                accountManager.clearSyncStates(account);
            }
        });
        // Created, updated and deleted events can change which rows exist, so the whole list
        // reloads through refresh(); STATUS only touches sync state, so just the bound rows are
        // updated, without a reload.
        changeListener = new BasicAccountManager.ChangeListener<AbaCliKAccount>() {
            @Override
            public void onChange(BasicAccountManager.Event event, AbaCliKAccount account) {
                switch (event) {
                    case UPDATED:
                    case CREATED:
                    case DELETED:
                        refresh();
                        break;
                    case STATUS:
                        accountListAdapter.updateSyncStates();
                }
            }
        };

        // The adapter is handed to the list base class, and its rows are filled through
        // createLoader.
        setListContent(accountListAdapter, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and removing in onStop means change events reach this activity only
        // while it is started.
        accountManager.addChangeListener(changeListener);
    }

    @Override
    protected void onStop() {
        accountManager.removeChangeListener(changeListener);
        super.onStop();
    }

    /**
     * The null check covers a mode change that arrives before onCreate has created the adapter.
     */
    @Override
    protected void onModeChanged() {
        super.onModeChanged();

        if (accountListAdapter != null)
            accountListAdapter.setMode(getMode());
    }

    @Override
    protected AsyncLoader<?> createLoader(final String searchQuery) {
        return new AsyncAdapterLoader<AbaCliKAccount>(listView, accountListAdapter) {
            @Override
            public List<AbaCliKAccount> load(TaskCallbacks taskCallbacks) throws Exception {
                return accountManager.getAccounts(searchQuery, selection, selectionArgs, order);
            }
        };
    }

    @Override
    protected void onEditItem(View view, AbaCliKAccount item) {
        onEditItem(this, item);
    }

    /**
     * In selection mode only the account id is returned to the caller, under RESULT_SELECTED_ITEM.
     */
    @Override
    protected boolean onItemSelected(AbaCliKAccount item, Intent result) {
        result.putExtra(RESULT_SELECTED_ITEM, item.getId());
        return true;
    }

    @Override
    public void onAddNewItem(String searchQuery) {
        onAddNewItem(this, searchQuery);
    }

    @Override
    public void onDeleteItem(AbaCliKAccount item) {
        onDeleteItem(this, item);
    }

    public void onRestoreAccount(final AbaCliKAccount account) {
        onRestoreAccount(this, account);
    }

    /**
     * ABANINJA accounts open their own edit screen; every other type, including a null type, opens
     * AccountDetailsActivity. The theme is applied to the intent before it is started.
     */
    public static void onEditItem(AbaCliKActivity activity, AbaCliKAccount item) {
        Intent intent = item.getTypeEnum() == AbaCliKAccount.Type.ABANINJA ?
                CreateAbaNinjaAccountActivity.getEditIntent(activity, item) :
                AccountDetailsActivity.getEditIntent(activity, item);
        ActivityUtils.applyTheme(activity, intent);
        activity.startActivity(intent);
    }

    public static void onAddNewItem(AbaCliKActivity activity, String searchString) {
        activity.startActivity(AddAccountActivity.getIntent(activity));
    }

    /**
     * Asks for confirmation first; on yes, DeleteAccountTask runs in the STARTED lifecycle scope
     * behind a progress dialog, and the activity refreshes after the task has finished, so the
     * deleted row disappears.
     */
    public static void onDeleteItem(final AbaCliKActivity activity, final AbaCliKAccount item) {
        activity.executeActionYesNo(true, R.string.confirmation_delete_account,
                new Runnable() {
                    @Override
                    public void run() {
                        activity.scheduleAsyncTask(TaskManager.LifecycleScope.STARTED,
                                new DeleteAccountTask(activity, item),
                                new DialogExecutionListener<Void>(
                                        activity, null, R.string.dialog_title_deleting_data) {
                                    @Override
                                    public void onPostExecute() {
                                        super.onPostExecute();
                                        activity.refresh();
                                    }
                                }, null);
                    }
                });
    }

    /**
     * Same flow as onDeleteItem, but runs RestoreAccountTask with the restoring-data dialog title
     * before refreshing.
     */
    public static void onRestoreAccount(final AbaCliKActivity activity, final AbaCliKAccount item) {
        activity.executeActionYesNo(true, R.string.confirmation_restore_account,
                new Runnable() {
                    @Override
                    public void run() {
                        activity.scheduleAsyncTask(TaskManager.LifecycleScope.STARTED,
                                new RestoreAccountTask(activity, item),
                                new DialogExecutionListener<Void>(
                                        activity, null, R.string.dialog_title_restoring_data) {
                                    @Override
                                    public void onPostExecute() {
                                        super.onPostExecute();
                                        activity.refresh();
                                    }
                                }, null);
                    }
                });
    }

}
