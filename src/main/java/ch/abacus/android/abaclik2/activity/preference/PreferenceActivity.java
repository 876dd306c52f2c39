/*
 * Builds the settings screen: a list of AbaCliK accounts, a list of DeepBox accounts, a list of
 * further actions, an app-lock switch, and test and god-mode tools that are shown only when those
 * modes are on. onCreate wires the adapters and sends account actions to the static helpers of
 * AccountListActivity. onStart and onStop form a pair: onStart looks up the app-lock preference
 * and onStop unregisters it. onResume sets which tool sections are visible and reloads the DeepBox
 * list; onRefresh reloads the AbaCliK accounts. The button handlers are attached by
 * PreferenceActivity_ViewBinding through the @OnClick and @OnLongClick annotations.
 */
package ch.abacus.android.abaclik2.activity.preference;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.account.AccountListActivity;
import ch.abacus.android.abaclik2.activity.account.AccountListAdapter;
import ch.abacus.android.abaclik2.activity.base.DialogExecutionListener;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.log.LogActivity;
import ch.abacus.android.abaclik2.application.AbaClikApplicationProperties;
import ch.abacus.android.abaclik2.beta.BetaTestingInvitationDialog;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.DeepboxAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.sync.AbacusAccountSync;
import ch.abacus.android.abaclik2.test.TestData;
import ch.abacus.android.abaclik2.widget.ExpandableListView;
import ch.abacus.android.abaclik3.base.GodModeDetector;
import ch.abacus.android.abaclik3.deepbox.account.DeepBoxAccountDetailsActivity;
import ch.abacus.android.abaclik3.deepbox.account.DeepBoxAccountManager;
import ch.abacus.android.abaclik3.deepbox.account.DeepBoxAccountsListAdapter;
import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxUIUtils;
import ch.abacus.android.abaclik3.libs.ui.AbaNotification;
import ch.abacus.android.lib.annotation.OnActivityResult;
import ch.abacus.android.lib.lock.AppLockActivity;
import ch.abacus.android.lib.manager.preference.Preference;
import ch.abacus.android.lib.manager.preference.PreferenceManager;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.lib.util.concurrent.Task;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.lib.viewmodel.ItemActionListener;
import ch.abacus.android.lib.widget.ItemView;
import ch.abacus.android.message.LogMessage;

import com.google.common.base.Verify;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.koin.java.KoinJavaComponent;

public class PreferenceActivity extends BasicPreferenceActivity {

	private static final int REQUEST_SELECT_ACCOUNT = 1;

	@BindView(R.id.account_list)
	RecyclerView accountList;
	private AccountListAdapter accountListAdapter;

	@BindView(R.id.button_add_account)
	View addAccountButton;

	@BindView(R.id.button_add_deepbox)
	View addDeepboxButton;

	/**
	 * Collaborators are fetched from Koin when the activity is constructed, so they can be used
	 * before onCreate runs.
	 */
	public AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);

	GodModeDetector godModeDetector = KoinJavaComponent.get(GodModeDetector.class);

	public DaoSession daoSession = KoinJavaComponent.get(DaoSession.class);

	public ItemManager itemManager = KoinJavaComponent.get(ItemManager.class);

	/**
	 * Future of the most recent test-data run; it stops a second run from starting while the first
	 * is still going.
	 */
	private Future<Void> testDataGeneration;

	@BindView(R.id.test_mode_preferences)
	View testModePreferences;

	@BindView(R.id.god_mode_preferences)
	View godModePreferences;

	@BindView(R.id.other_preferences_list)
	ExpandableListView otherPreferencesList;

	protected ActionListAdapter otherPreferencesListAdapter;

	/**
	 * Set in onStart and unregistered in onStop, so it is only valid between those two calls.
	 */
	private Preference<Boolean> appLockPreference;

	@BindView(R.id.app_lock_switch)
	View appLockSwitch;

	AbaClikApplicationProperties applicationProperties = KoinJavaComponent.get(AbaClikApplicationProperties.class);

	DeepBoxAccountManager deepboxAccountManager = KoinJavaComponent.get(DeepBoxAccountManager.class);

	@BindView(R.id.deepbox_list)
	RecyclerView deepboxList;

	private DeepBoxAccountsListAdapter deepboxListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each action on an account row is passed on to the static helpers of AccountListActivity,
		// so this screen and the account list treat accounts the same way.
		accountListAdapter = new AccountListAdapter(this, ListActivity.DEFAULT_BROWSE_MODE, accountManager, notificationManager, applicationProperties);
		accountListAdapter.setItemActionListener(new AccountListAdapter.ActionListener() {
			@Override
			public void onClick(View view, AbaCliKAccount item) {
				// A plain click and onEdit both open the account editor.
				AccountListActivity.onEditItem(PreferenceActivity.this, item);
			}

			@Override
			public void onDelete(AbaCliKAccount item) {
				AccountListActivity.onDeleteItem(PreferenceActivity.this, item);
			}

			@Override
			public void onRestore(AbaCliKAccount item) {
				AccountListActivity.onRestoreAccount(PreferenceActivity.this, item);
			}

			@Override
			public void onEdit(View view, AbaCliKAccount item) {
				AccountListActivity.onEditItem(PreferenceActivity.this, item);
			}

			@Override
			public void onSync(AbaCliKAccount item) {
				try {
					// A full sync needs the system account behind the app account; if none is
					// found, the sync is not requested and an error message is shown.
					accountManager.requestSync(PreferenceActivity.this, AbacusAccountSync.createFullSyncRequest(accountManager.getSystemAccount(item), item.getTypeEnum()));
				} catch (AccountNotFoundException e) {
					newMessage().withLevel(LogMessage.Level.ERROR).forThrowable(e).show();
				}
			}

			@Override
			public void onClearCaches(AbaCliKAccount item) {
				accountManager.clearSyncStates(item);
			}
		});
		accountList.setAdapter(accountListAdapter);
		accountList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

		// After a delete is confirmed in the dialog, the account is removed and the adapter
		// reloads, so the row disappears at once.
		deepboxListAdapter = new DeepBoxAccountsListAdapter(this, null, 0L, new DeepBoxAccountsListAdapter.Callback() {
			@Override
			public void onItemClicked(DeepboxAccount deepboxAccount) {
				startActivity(DeepBoxAccountDetailsActivity.getEditIntent(PreferenceActivity.this, deepboxAccount.getId()));
			}

			@Override
			public void onItemDelete(DeepboxAccount deepboxAccount) {
				DeepBoxUIUtils.INSTANCE.showDeepboxAccountDeleteDialog(PreferenceActivity.this, () -> {
					deepboxAccountManager.deleteDeepboxAccount(deepboxAccount);
					deepboxListAdapter.updateList();
					return null;
				});
			}
		});

		deepboxList.setAdapter(deepboxListAdapter);
		deepboxList.setLayoutManager(new LinearLayoutManager(this));

		// The adapter is handed an empty list by reference, so it shows no rows at this point.
		final List<Action> dummyRefList = new ArrayList<>();
		otherPreferencesListAdapter = new ActionListAdapter(this, R.layout.preference_link_row);
		otherPreferencesListAdapter.setDataByRef(dummyRefList);
		otherPreferencesListAdapter.setItemActionListener(new ItemActionListener<Action>() {
			@Override
			public void onClick(View view, Action actionItem) {
				// Entries that have no action do nothing when clicked.
				if (actionItem.getAction() != null) {
					Action.invoke(PreferenceActivity.this, actionItem);
				}
			}

			@Override
			public boolean onLongClick(View view, Action actionItem) {
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		otherPreferencesList.setExpanded(true);
		otherPreferencesList.setAdapter(otherPreferencesListAdapter);
		otherPreferencesList.setOnItemClickListener(otherPreferencesListAdapter);
		otherPreferencesList.setOnItemLongClickListener(otherPreferencesListAdapter);
	}

	@Override
	protected void onStart() {
		super.onStart();

		appLockPreference = preferenceManager.getPreference(PreferenceManager.BOOLEAN, R.string.pref_key_app_lock);

		appLockSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When the app-lock key cannot be changed, clicks are ignored.
				if (!preferenceManager.isMutable(getString(R.string.pref_key_app_lock))) return;

				Boolean currentlyEnabled = appLockPreference.get();
				// A null value counts as disabled. Turning the lock off writes false straight
				// away. Turning it on instead opens AppLockActivity with the "enabling" extra, and
				// the preference is not written here.
				if (currentlyEnabled != null && currentlyEnabled) {
					appLockPreference.set(false);
				}
				else {
					Intent startIntent = new Intent(PreferenceActivity.this, AppLockActivity.class);
					startIntent.putExtra("enabling", true);
					ActivityUtils.applyTheme(PreferenceActivity.this, startIntent);
					startActivity(startIntent);
				}
			}
		});
	}
	@Override
	protected void onRefresh() {
		super.onRefresh();

		// Reloads every account from the manager and replaces the adapter's data.
		accountListAdapter.setData(accountManager.loadAll());
	}
	@Override
	protected void onStop() {
		super.onStop();

		appLockPreference.unregister();
	}

	/**
	 * Only RESULT_OK is handled. The bundle must hold "itemViewId", the id of the ItemView to
	 * update. The selected id is then used to load the account from the DAO and place it in that
	 * view's adapter.
	 */
	@OnActivityResult(REQUEST_SELECT_ACCOUNT)
	public void onActivityResult(int resultCode, Intent data, Bundle savedInstanceState) {
		if (resultCode == Activity.RESULT_OK) {
			ItemView itemView = findViewById(savedInstanceState.getInt("itemViewId"));

			Long id = ListActivity.getSelectedId(data);
			AbaCliKAccount item = daoSession.getAbaCliKAccountDao().load(id);

			itemView.getAdapter().setItem(item);
		}
	}

	@OnClick(R.id.button_add_account)
	void onAddAccountClicked() {
		// A null argument is passed, so no starting values are given to the new account.
		AccountListActivity.onAddNewItem(this, null);
	}

	@OnClick(R.id.button_add_deepbox)
	void onAddDeepboxClicked() {
		startActivity(DeepBoxAccountDetailsActivity.getCreateIntent(PreferenceActivity.this));
	}


	@OnClick(R.id.beta_testing_layout)
	void onClickBetaTesting() {
		try {
			Intent intent = BetaTestingInvitationDialog.createJoinBetaIntent(this);
			ActivityUtils.applyTheme(this, intent);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Shown when no activity on the device can handle the beta intent.
			newMessage()
				.withLevel(LogMessage.Level.ERROR)
				.withTitle(R.string.error_title_cannot_browse)
				.withMessage(R.string.error_message_cannot_browse)
				.show();
		}
	}

	@OnClick(R.id.force_crash_button)
	void onClickForceCrash() {
		// Throws on purpose, so the app crashes on every click.
		throw new RuntimeException("Crash test");
	}

	// Toggles the crash marker file in the cache directory
	@OnLongClick(R.id.force_crash_button)
	boolean onLongPressForceCrashLong() {
		// Each long press flips the marker file: deleted if present, created if absent. Verify
		// throws if delete or createNewFile returns false, and an IOException is rethrown as an
		// AssertionError. Returning true consumes the long press, so the crashing click handler
		// does not also fire.
		File flagFile = new File(getCacheDir(), "crash.2400bd25b8444deb");
		if (flagFile.exists()) {
			Verify.verify(flagFile.delete());
			AbaNotification.showNotification(this, R.string.crash_marker_deleted);
		} else {
			try {
				Verify.verify(flagFile.createNewFile());
			} catch (IOException e) {
				throw new AssertionError(e);
			}
			AbaNotification.showNotification(this, R.string.crash_marker_created);
		}
		return true;
	}

	@OnClick(R.id.generate_test_data_button)
	void onClickGenerateTestData(View button) {
		// The button is disabled before the check. If a run is still going, the early return
		// leaves it disabled. Otherwise the task is scheduled with the RESUMED lifecycle scope,
		// and the button is passed to the DialogExecutionListener together with a progress
		// message.
		button.setEnabled(false);

		Future<Void> generationTask = testDataGeneration;
		if (generationTask != null && !generationTask.isDone()) {
			return;
		}
		testDataGeneration = scheduleAsyncTask(TaskManager.LifecycleScope.RESUMED, new Task<Void>() {
				@Override
				public Void execute(TaskCallbacks callbacks) throws Exception {
					TestData.generateTestData(daoSession, itemManager, accountManager, callbacks);
					return null;
				}
			}, new DialogExecutionListener(this, button, R.string.progress_generating_data), null);
	}

	@OnClick(R.id.show_log_button)
	void onClickShowLog() {
		Intent intent = new Intent(this, LogActivity.class);
		ActivityUtils.applyTheme(this, intent);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The test section is shown when god mode is active or TEST_MODE is set; the god-mode
		// section needs god mode. The DeepBox list is reloaded on every resume, so changes made in
		// the DeepBox details screen show when the user comes back.
		testModePreferences.setVisibility(godModeDetector.isActive() || applicationProperties.TEST_MODE ? View.VISIBLE : View.GONE);
		godModePreferences.setVisibility(godModeDetector.isActive() ? View.VISIBLE : View.GONE);
		deepboxListAdapter.updateList();
	}

	@Override
	protected int overrideLayout(String preferenceKey, int layoutId) {
		// Only the sync-profile preference gets its own layout; every other key keeps the layout
		// id it was given.
		if (preferenceKey.equals(getString(R.string.pref_key_sync_profile))) {
			return R.layout.pref_sync_profile;
		}
		return layoutId;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.preference_activity;
	}
}
