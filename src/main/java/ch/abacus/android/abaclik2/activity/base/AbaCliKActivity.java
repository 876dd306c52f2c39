package ch.abacus.android.abaclik2.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.drawer.DrawerFragment;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.restriction.RestrictionStore;
import ch.abacus.android.abaclik2.widget.RecyclerView;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.base.BaseActivity;
import ch.abacus.android.lib.manager.notification.NotificationMessageBuilder;
import ch.abacus.android.lib.manager.task.JobBuilder;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.TextUtils2;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.lib.util.android.ActionMap;
import ch.abacus.android.lib.util.android.ResourceUtils;
import ch.abacus.android.lib.util.android.Scheduler;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.util.concurrent.ExecutionListener;
import ch.abacus.android.lib.util.concurrent.Task;
import ch.abacus.android.lib.util.message.MessageCallback;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.message.Message;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;

import io.zerocopy.json.validator.SchemaViolation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.koin.java.KoinJavaComponent;

/**
 * Base Activity for AbaCliK activities.
 */
public abstract class AbaCliKActivity extends BaseActivity {

	/**
	 * Time in MS between UI updates
	 */
	private static final int UI_UPDATE_INTERVAL = 1000;

	/**
	 * Logger tag
	 */
	private static final String TAG = AbaCliKActivity.class.getName();

	/**
	 * Config key for the {@code Class} that initially created this Activity.
	 */
	public static final String EXTRA_CALLER = TAG + ":caller";

	/**
	 * Config key for the text (String) resource to use as Activity title
	 */
	public static final String EXTRA_TITLE = TAG + ":title";

	@Nullable
	@BindView(R.id.app_bar_layout)
	protected AppBarLayout appBarLayout;

	@Nullable
	@BindView(R.id.drawer_layout)
	DrawerLayout drawerLayout;

	@Nullable
	@BindView(R.id.drawer_view)
	NavigationView drawerView;

	private ActionMap optionsActionMap;

	private volatile boolean refreshPosted;

	/**
	 * Handles UI update events.
	 */
	private final Scheduler uiUpdateScheduler = new Scheduler(Looper.getMainLooper(), UI_UPDATE_INTERVAL, 0);

	/**
	 * Runnables to call ui updates with specific refresh needs
	 */
	private final Set<Runnable> uiUpdateRunnables = new CopyOnWriteArraySet<>();

	@Nullable
	@BindView(R.id.activity_toolbar)
	protected Toolbar toolbar;

	/**
	 * Flag to indicate that a data refresh should be performed on {@link #onStart()}
	 */
	private boolean refreshOnStart = false;

	private int refreshCount = 0;

	public TaskManager taskManager;

	public AbaClikNotificationManager notificationManager;

	public DaoSession daoSession;

	protected ItemManager itemManager;

	protected AbaCliKAccountManager accountManager;

	protected AbaCliKPreferenceManager preferenceManager;

	protected RestrictionStore restrictionStore;

	// guards the refresh posting state
	protected final Object lock;

	/**
	 * Items currently in edit mode by this activity
	 */
	private final Set<Long> lockedItems = Collections.synchronizedSet(new HashSet<>());

	public AbaCliKActivity() {
		super();
		// Iterates a CopyOnWriteArraySet, so a runnable can add or remove runnables while the loop
		// runs without a ConcurrentModificationException. The loop sees the set as it was at the
		// start.
		uiUpdateScheduler.setRunnable(() -> {
			for (Runnable runnable : uiUpdateRunnables) {
				// trap individual exceptions so one bad apple doesn't spoil the barrel
				try {
					runnable.run();
				} catch (Exception e) {
					AbaLog.Companion.e(TAG, "UI update failed", e);
				}
			}
		});
		// Dependencies are resolved in the constructor, before onCreate, so Koin must be running
		// before any activity is instantiated.
		taskManager = KoinJavaComponent.get(TaskManager.class);
		notificationManager = KoinJavaComponent.get(AbaClikNotificationManager.class);
		daoSession = KoinJavaComponent.get(DaoSession.class);
		itemManager = KoinJavaComponent.get(ItemManager.class);
		accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
		preferenceManager = KoinJavaComponent.get(AbaCliKPreferenceManager.class);
		restrictionStore = KoinJavaComponent.get(RestrictionStore.class);
		lock = new Object();
	}

	protected DrawerLayout getDrawerLayout() {
		return drawerLayout;
	}

	protected NavigationView getDrawerView() {
		return drawerView;
	}

	protected boolean isDrawerOpen() {
		// Null-safe for layouts that have no drawer.
		return drawerLayout != null && drawerView != null && drawerLayout.isDrawerOpen(drawerView);
	}

	public void setDrawerOpen(boolean open, boolean animate) {
		if (drawerLayout != null && drawerView != null) {
			if (open)
				drawerLayout.openDrawer(drawerView, animate);
			else
				drawerLayout.closeDrawer(drawerView, animate);
		}
	}

	protected DrawerFragment getDrawerFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.global_drawer_fragment);
		// Null when the fragment is missing or of another type.
		return fragment instanceof DrawerFragment ? (DrawerFragment)fragment : null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data, Bundle extras) {
		super.onActivityResult(requestCode, resultCode, data, extras);
		// If a result is pending, start() will be called before the activity is resumed
		// so data will be lost.  Trigger a refresh in onStart() in that case
		refreshOnStart = !isStarted();

	}

	/**
	 * refreshCount is incremented in finally, so an onRefresh that throws still counts as done.
	 * onResume then does not repeat it right after onStart.
	 */
	private void doRefresh() {
		try {
			onRefresh();
			// Runs the registered UI update runnables immediately, so they reflect the freshly
			// loaded data without waiting for the next tick.
			uiUpdateScheduler.invokeNow(true);
		} finally {
			refreshCount++;
		}
	}

	/**
	 * Queues a call to {@link #onRefresh()} on the UI thread and triggers a complete UI update.
	 * <p>
	 * Does nothing if a refresh is already pending or the activity is not resumed.
	 */
	public final void refresh() {
		// The check and the set of refreshPosted happen under one lock, so concurrent callers post
		// at most one runnable. While not resumed nothing is posted, because onResume refreshes
		// anyway.
		synchronized (lock) {
			if (!isRefreshPending()) {
				postToUiThread(() -> {
					synchronized (lock) {
						// Cleared before doRefresh, so a refresh() called from inside onRefresh
						// posts a new refresh rather than being swallowed.
						refreshPosted = false;
					}
					doRefresh();
				});
				refreshPosted = true;
			}
		}
	}

	/**
	 * Default finish() call applies transitions and hides the keyboard
	 */
	@Override
	public void finish() {
		super.finish();
		ActivityUtils.applyTransitionsOnLeave(this);
		ViewUtils.hideSoftInput(this);
	}


	protected <T> ScheduledFuture<T> scheduleAsyncTask(TaskManager.LifecycleScope lifecycle,
													   final Task<T> task,
													   final ExecutionListener<T> listener,
													   final Bundle args,
													   final long delay,
													   final TimeUnit timeUnit) {
		return taskManager.scheduleScopedTask(this, lifecycle, task, listener, args, delay, timeUnit);
	}

	public <T> ScheduledFuture<T> scheduleAsyncTask(TaskManager.LifecycleScope lifecycle,
													final Task<T> task,
													final ExecutionListener<T> listener,
													final Bundle args) {
		return taskManager.scheduleScopedTask(this, lifecycle, task, listener, args);
	}

	public <T> JobBuilder<T> newJob(final Task<T> task) {
		return taskManager.newJob(this, task);
	}

	public NotificationMessageBuilder newMessage() {
		return notificationManager.newMessage().fromActivity(this);
	}

	public NotificationMessageBuilder newMessage(Message message) {
		return notificationManager.newMessage(message).fromActivity(this);
	}

	/**
	 * Gets the {@link ActionMap} containing Options Menu items for this activity.
	 *
	 * @return The Options Menu {@link ActionMap}
	 */
	public ActionMap getOptionsActionMap() {
		return optionsActionMap;
	}

	/**
	 * Refreshes the options menu after the {@link #optionsActionMap} has changed
	 */
	public void notifyOptionsActionMapChanged() {
		supportInvalidateOptionsMenu();
	}

	/**
	 * Base method for refreshing Activity data - the primary data refresh logic is in subclass of AbaCliKActivity
	 */
	protected void onRefresh() {
		DrawerFragment drawerFragment = getDrawerFragment();
		if (drawerFragment != null)
			drawerFragment.refresh();
	}

	@Override
	public void onBackPressed() {
		notificationManager.dismissActivityMessages(this);
		super.onBackPressed();
	}

	/**
	 * Returns whether a refresh is pending or this Activity is currently not resumed.
	 *
	 * @return {@code true} if a {@link #refresh()} has been requested but not yet dispatched or the activity is not currently
	 * resumed
	 */
	public boolean isRefreshPending() {
		// Read without the lock; refreshPosted is volatile.
		return refreshPosted || !isResumedCompat();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		// The theme extra is written into the intent before launch; enter transitions are applied
		// after the start call.
		ActivityUtils.applyTheme(this, intent);
		super.startActivityForResult(intent, requestCode, options);
		ActivityUtils.applyTransitionsOnEnter(this, intent);
	}

	@Override
	public void startActivityForResultWithUserData(Intent intent, int requestCode, Bundle options, Bundle userData) {
		ActivityUtils.applyTheme(this, intent);
		super.startActivityForResultWithUserData(intent, requestCode, options, userData);
		ActivityUtils.applyTransitionsOnEnter(this, intent);
	}

	/**
	 * Override to set action bar etc
	 *
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		optionsActionMap = new ActionMap();

		// Set theme (if supplied)
		Bundle args = getIntent().getExtras();
		// Missing extras are treated as an empty bundle, so the lookups below return their
		// defaults.
		if (args == null)
			args = Bundle.EMPTY;

		// The theme has to be set before super.onCreate inflates any views. 0 means no theme was
		// requested.
		int theme = args.getInt(ActivityUtils.EXTRA_THEME, 0);
		if (theme != 0) {
			setTheme(theme);
		}

		super.onCreate(savedInstanceState);

		// Toolbar
		setSupportActionBar(toolbar);

		Object title = args.get(EXTRA_TITLE);
		if (title != null) {
			setTitle(ResourceUtils.getText(this, title));
		}

		// If not recreating this Activity then start() will immediately follow onCreate and we should perform an initial
		// load then
		refreshOnStart = savedInstanceState == null;
		refreshCount = 0;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A restart is not a fresh load, so the refresh is left to onResume.
		refreshOnStart = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The toolbar's context is used, so icons are tinted with the toolbar theme's
		// colorControlNormal.
		optionsActionMap.addEntriesToMenu(toolbar != null ? toolbar.getContext() : this, null,
				android.R.attr.colorControlNormal, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu clicks on a finishing activity go straight to super.
		if(!isFinishing()) {
			if (item.getItemId() == android.R.id.home) {
				// A null parent from the manifest falls back to finish().
				Intent upIntent = NavUtils.getParentActivityIntent(this);
				if (upIntent != null) {
					NavUtils.navigateUpTo(this, upIntent);
					ActivityUtils.applyTransitionsOnLeave(this);
				} else {
					finish();
				}
				return true;
			}
			if (optionsActionMap.invokeAction(this, item.getItemId()))
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		refreshCount = 0;
		if (refreshOnStart)
			doRefresh();
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skips the refresh only when onStart already ran one. On a first launch, onCreate sets
		// the flag, onStart refreshes (count 1) and this is skipped. On a return via onRestart the
		// flag is false, so the refresh happens here instead.
		if (!refreshOnStart || refreshCount == 0) {
			doRefresh();
		}
		// Reset so that a later pause/resume without a stop refreshes in onResume.
		refreshOnStart = false;
		refreshCount = 0;
		// The ticker runs only while runnables exist; startUIUpdates starts it for runnables added
		// after this point.
		if (!uiUpdateRunnables.isEmpty()) {
			uiUpdateScheduler.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		notificationManager.dismissActivityMessages(this);
		uiUpdateScheduler.stop();

		// Release item locks if this Activity is going away
		if (isFinishing()) {
			unlockAllItems();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Every stop releases all locks held by this instance, so a subclass must lock items again
		// after it is restarted.
		unlockAllItems();
	}

	/**
	 * Executes the specified {@link Runnable} every UI_UPDATE_INTERVAL miliseconds on this Activity to refresh the UI.
	 * <br><br>This is useful for updating a status time and the like.
	 * <br><br>If multiple Runnables are added, the UI update scheduler will run while any are present.
	 *
	 * @param uiUpdateRunnable A Runnable to handle your UI update
	 * @return True if the Runnable was added to the UI Update queue
	 */
	public boolean startUIUpdates(final Runnable uiUpdateRunnable) {
		final boolean added = uiUpdateRunnables.add(uiUpdateRunnable);
		// A size of 1 means this is the first runnable; with more, the scheduler is already
		// running. Adding the same Runnable twice returns false, and a single stopUIUpdates
		// removes it.
		if (added && isResumedCompat() && uiUpdateRunnables.size() == 1) {
			uiUpdateScheduler.start();
		}
		return added;
	}

	/**
	 * Stops executing the specified {@link Runnable} every UI_UPDATE_INTERVAL miliseconds on this Activity to refresh the UI.
	 *
	 * @param uiUpdateRunnable A Runnable to stop
	 * @return True if the Runnable was removed from the UI Update queue
	 */
	public boolean stopUIUpdates(final Runnable uiUpdateRunnable) {
		final boolean removed = uiUpdateRunnables.remove(uiUpdateRunnable);
		if (removed) {
			// Stop ticker updates if no updates are required
			if (uiUpdateRunnables.isEmpty()) {
				uiUpdateScheduler.stop();
			}
		}
		return removed;
	}

	@Override
	protected void onDestroy() {
		final View contentView = ch.abacus.android.lib.util.android.ActivityUtils.getContentView(this);
		if (contentView != null) {
			long t = SystemClock.currentThreadTimeMillis();
			// Must run only on destruction, because dropping the adapters leaves the hierarchy
			// unusable.
			scrubView(contentView);
			t = SystemClock.currentThreadTimeMillis() - t;
		}
		super.onDestroy();
		unlockAllItems();
	}

	/**
	 * Drops the adapters of all list views in the given view hierarchy.
	 * <p>
	 * <b>Warning</b>: This makes the view hierarchy unusable!
	 */
	private static void scrubView(final View view) {
		// List views end the recursion, so their child rows are not visited.
		if (view instanceof RecyclerView) {
			((RecyclerView)view).setAdapter(null);
		} else if (view instanceof ListView) {
			((ListView)view).setAdapter(null);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				scrubView(((ViewGroup)view).getChildAt(i));
			}
		}
	}

	@Override
	protected void focusContentView() {
		final View contentView = ch.abacus.android.lib.util.android.ActivityUtils.getContentView(this);
		if (contentView != null) {
			contentView.setFocusable(true);
			contentView.setFocusableInTouchMode(true);
			contentView.requestFocus();
		}
	}

	/**
	 * Posts the given {@link Runnable} to the UI thread. It is only run if {@link #isStarted()} returns
	 * {@code true} at the time the UI thread begins execution of the posted runnable.
	 *
	 * @param runnable the code for the UI thread to execute
	 */
	@Override
	protected void postToUiThread(Runnable runnable) {
		// isStarted is checked when the runnable executes, not when it is posted. Work posted
		// before onStop is silently dropped.
		taskManager.getHandler().post(() -> {
			if (isStarted()) {
				runnable.run();
			}
		});
	}

	/**
	 * @param condition             if {@code true} a confirmation dialog is shown first
	 * @param message               message for dialog
	 * @param affirmativeButton     label for affirmative yes/OK button
	 * @param negativeButton        label for negative no/Cancel button
	 * @param onAffirmativeAction   action of {@code condition is false} or ok clicked
	 * @param onNegativeAction      action of cancel clicked or dialog cancelled
	 */
	protected void executeAction(boolean condition, final int message, int affirmativeButton, int negativeButton, final Runnable onAffirmativeAction, final Runnable onNegativeAction) {
		// When condition is false, no dialog is shown and the affirmative action runs directly.
		// The negative action runs both for No and for a cancel (back or outside touch).
		if (condition) {
			new MaterialAlertDialogBuilder(this)
					.setMessage(message)
					.setNegativeButton(negativeButton, (dialog, which) -> {
						if (onNegativeAction != null) {
							onNegativeAction.run();
						}
					})
					.setPositiveButton(affirmativeButton, (dialog, which) -> {
						if (onAffirmativeAction != null) {
							onAffirmativeAction.run();
						}
					})
					.setOnCancelListener(dialog -> {
						if (onNegativeAction != null) {
							onNegativeAction.run();
						}
					})
					.show();
		} else {
			onAffirmativeAction.run();
		}
	}

	public void executeActionYesNo(boolean condition, final int message, final Runnable onYesAction) {
		executeAction(condition, message, android.R.string.yes, android.R.string.no, onYesAction, null);
	}

	/**
	 * if {@code condition == true} shows a yes/no dialog with {@code message}, runs {@code onYesAction} on yes and
	 * {@code onNoAction} on no or cancel.
	 * if {@code condition == false} executes {@code Runnable onYesAction} directly.
	 * @param condition if true
	 * @param message   String message
	 * @param onYesAction   Runnable
	 * @param onNoAction    Runnable
	 */
	protected void executeActionYesNo(boolean condition, final int message, final Runnable onYesAction, final Runnable onNoAction) {
		executeAction(condition, message, android.R.string.yes, android.R.string.no, onYesAction, onNoAction);
	}

	protected void invokeAction(Action action) {
		Action.invoke(this,action);
	}

	protected void logError(CharSequence message, Throwable e) {
		notificationManager.log(this, LogMessage.Level.ERROR, message, e);
	}

	/**
	 * Shows a warning message listing the validation violations, optionally for an {@link Item item}
	 *  @param activity optional activity used for display
	 * @param itemId   the id of {@link Item} the validation error refers to
	 * @param title String with Message title
	 * @param violations the {@link SchemaViolation} collection
	 * @param callback   the callback triggered on close
	 */
	public void showValidationMessage(final Activity activity, final Long itemId, final String title, final Collection<SchemaViolation> violations, final MessageCallback callback) {
		StringBuilder msg = new StringBuilder();
		// With an item id, the formatting is delegated to ItemManager. Otherwise each violation
		// becomes "property: message", or just the message when the property is null or empty.
		if (itemId != null) {
			itemManager.appendValidationErrorMessage(activity != null ? activity : this, itemId, msg, violations);
		} else {
			List<String> errorMessages = new ArrayList<>();
			for (SchemaViolation violation : violations) {
				errorMessages.add((StringUtils.isNullOrEmpty(violation.getProperty()) ? "" : violation.getProperty() + ": ") + violation.getLocalizedMessage());
			}
			TextUtils2.appendBulletList(msg, errorMessages);
		}
		notificationManager.newMessage().fromActivity(activity)
				.withLevel(LogMessage.Level.WARN)
				.withTitle(title)
				.withMessage(msg)
				.withCallback(callback).show();
	}

	public void showValidationMessage(final Activity activity, final Long itemId, final String title, final Collection<SchemaViolation> violations) {
		showValidationMessage(activity, itemId, title, violations, null);
	}

	public void showValidationMessage(final Activity activity, final Long itemId, final Collection<SchemaViolation> validationViolations, final MessageCallback callback) {
		showValidationMessage(activity, itemId, null, validationViolations, callback);
	}

	public void showValidationMessage(final Activity activity, final Long itemId, final Collection<SchemaViolation> validationViolations) {
		showValidationMessage(activity, itemId, null, validationViolations, null);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
		}
		return super.dispatchTouchEvent(ev);
	}


	/**
	 * Locks an item to be in edit mode. The item is unlocked in {@link #unlockAllItems()} which is called in {@link #onStop()}.
	 *
	 * @param item the {@link Item item} to lock
	 * @return {@code true} if the item was locket by this instance, {@code false} if the item was already locked.
	 */
	protected boolean lockItem(Item item) {
		// lockedItems is handed over so ItemManager records the ids this instance holds.
		// lockOwnedByThis only consults this local set.
		return itemManager.lockItem(getInstanceId(), lockedItems, item.getId());
	}

	/**
	 * Indicates if an {@link Item item} was locked by this instance
	 *
	 * @param item  the item to check
	 * @return {@code true} if an item was locket by this instance, {@code false} otherwise
	 */
	protected boolean lockOwnedByThis(Item item) {
		return lockedItems.contains(item.getId());
	}

	/**
	 * Unlocks an item. The item must currently be locked by this instance. It it is locket by another instance the lock is not released.
	 *
	 * @param item  the {@link Item item} to unlock
	 * @return {@code true} if the item was unlocket by this instance, {@code false} if the item was locked by another instance.
	 */
	protected boolean unlockItem(Item item) {
		return itemManager.unlockItem(getInstanceId(), lockedItems, item.getId());
	}

	/**
	 * The Id to use for locking and unlocking
	 * @return the id
	 */
	private String getInstanceId() {
		// Class name, task id and identity hash, e.g. "pkg.EditActivity.5:123456". Two instances
		// of one class in one task get different ids. A recreated activity gets a new id, so it
		// does not own locks held by its predecessor.
		return getClass().getName() + "." + getTaskId() + ":" + System.identityHashCode(this);
	}

	/**
	 * Unlocks any items currently locked by this instance.
	 *
	 */
	protected void unlockAllItems() {
		itemManager.unlockItems(getInstanceId(), lockedItems);
	}
}
