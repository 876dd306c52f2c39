/*
 * Runs the home dashboard for the current account: a tile dashboard, a toolbar spinner listing the
 * visible accounts plus an extra "add account" row, and a bottom app bar with a floating action
 * button. onCreate wires the spinner, the EventBus subscription, the drawer listener, the document
 * scanner and the FAB. onStart builds two sync runnables that re-post themselves; onResume fires
 * them and shows at most one startup prompt; onPause cancels them and saves the layout. Picking an
 * account in the spinner sets it on the account manager, and the OnCurrentAccountChangedEvent that
 * comes back saves the old dashboard, swaps accountId and calls refresh(). onRefresh rebuilds the
 * spinner data and the dashboard adapter from accountId, and records the shown account in
 * currentAccount.
 */
package ch.abacus.android.abaclik2.activity.inbox;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.account.AccountDetailsActivity;
import ch.abacus.android.abaclik2.activity.account.AccountListActivity;
import ch.abacus.android.abaclik2.activity.account.AddAccountActivity;
import ch.abacus.android.abaclik2.activity.account.properties.LocalAccountConfig;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.link.LinkHandler;
import ch.abacus.android.abaclik2.activity.onboarding.OnboardingTask;
import ch.abacus.android.abaclik2.activity.zone.trigger.GeofenceDisabledUtils;
import ch.abacus.android.abaclik2.beta.BetaTestingInvitationDialog;
import ch.abacus.android.abaclik2.dashboard.AbaCliKTileProvider;
import ch.abacus.android.abaclik2.dashboard.DashboardAdapterImpl;
import ch.abacus.android.abaclik2.dashboard.DashboardLayout;
import ch.abacus.android.abaclik2.dashboard.DashboardLayoutManager;
import ch.abacus.android.abaclik2.dashboard.DashboardTile;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.databinding.InboxActivityBinding;
import ch.abacus.android.abaclik2.display.DisplayPrefs;
import ch.abacus.android.abaclik2.geo.geocoding.dto.GeoObjectDto;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.OnCurrentAccountChangedEvent;
import ch.abacus.android.abaclik2.manager.ZoneTriggerManager;
import ch.abacus.android.abaclik2.sync.events.SyncFinishedEvent;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.abaclik2.setup.SetupWizardActivity;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.db.DBHelper;
import ch.abacus.android.abaclik3.deepbox.DeepBoxActivity;
import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxFileManager;
import ch.abacus.android.abaclik3.libs.helpers.DocScanner;
import ch.abacus.android.abaclik3.libs.helpers.PermissionsHelper;
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager;
import ch.abacus.android.abaclik3.libs.ui.AccountSelectionDialog;
import ch.abacus.android.abaclik3.location.LocationHandler;
import ch.abacus.android.abaclik3.modules.dashboard.TilePickerDialog;
import ch.abacus.android.abaclik3.modules.docScanner.DocScannerHandlerKt;
import ch.abacus.android.abaclik3.modules.fabFavorites.BottomSheetDialogFabFavorites;
import ch.abacus.android.abaclik3.modules.fabFavorites.FabFavoritesHandler;
import ch.abacus.android.abaclik3.utils.dragAndDrop.FabItem;
import ch.abacus.android.abaclik3.utils.tileShortcut.BottomSheetDialogTileShortcut;
import ch.abacus.android.abaclik3.utils.tileShortcut.TileShortcutHandler;
import ch.abacus.android.abaclik3.utils.tileShortcut.TileShortcutItem;
import ch.abacus.android.abainbox.store.MessageStore;
import ch.abacus.android.abainbox.store.ProcessInstanceStore;
import ch.abacus.android.abainbox.store.TaskStore;
import ch.abacus.android.lib.annotation.OnPermissionRequestResult;
import ch.abacus.android.lib.manager.notification.NotificationManager;
import ch.abacus.android.lib.overlay.OverlayView;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.lib.util.android.ActivityUtils;
import ch.abacus.android.lib.util.android.ListUtils;
import ch.abacus.android.lib.util.android.PermissionUtils;
import ch.abacus.android.lib.viewmodel.listview.BeanListAdapter;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.message.LogMessage;

import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.koin.core.qualifier.QualifierKt;
import org.koin.java.KoinJavaComponent;

/**
 * Each dialog callback interface is served by forwarding to a handler or to onRefresh, so the
 * dialogs never touch the dashboard state directly.
 */
public class InboxActivity extends AbaCliKActivity
        implements BottomSheetDialogFabFavorites.ClickListener,
        AccountSelectionDialog.DocumentListener,
        BottomSheetDialogTileShortcut.ClickListener,
        TilePickerDialog.Listener {
    private static final String TAG = InboxActivity.class.getName();

    /**
     * Field initializers run when the instance is created, before onCreate, so every dependency is
     * resolved from Koin up front and is never null in the lifecycle methods.
     */
    private final MessageStore messageStore = KoinJavaComponent.get(MessageStore.class);
    private final RefreshDataManager refreshDataManager = KoinJavaComponent.get(RefreshDataManager.class);
    private final TaskStore taskStore = KoinJavaComponent.get(TaskStore.class);
    private final ZoneTriggerManager zoneTriggerManager = KoinJavaComponent.get(ZoneTriggerManager.class);
    private final DisplayPrefs displayPrefs = KoinJavaComponent.get(DisplayPrefs.class);
    private final ProcessInstanceStore processInstanceStore = KoinJavaComponent.get(ProcessInstanceStore.class);
    private final FabFavoritesHandler fabFavoritesHandler = KoinJavaComponent.get(FabFavoritesHandler.class);
    private final AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
    private final PermissionsHelper permissionsHelper = new PermissionsHelper(this);
    private final AppConfigUtils appConfigUtils = KoinJavaComponent.get(AppConfigUtils.class);
    private final DBHelper dbHelper = KoinJavaComponent.get(DBHelper.class);
    private final DeepBoxFileManager deepBoxFileManager = KoinJavaComponent.get(DeepBoxFileManager.class);
    private final DashboardLayoutManager dashboardLayoutManager = KoinJavaComponent.get(DashboardLayoutManager.class);
    private final EventBus eventBus = KoinJavaComponent.get(EventBus.class);
    private final LocationHandler locationHandler = KoinJavaComponent.get(LocationHandler.class);

    //region: private properties
    private InboxActivityBinding binding;

    /**
     * The account the dashboard was last built for. onRefresh compares it with the freshly loaded
     * account to decide accountChanged, and only then overwrites it.
     */
    private AbaCliKAccount currentAccount = null;
    /**
     * Id of the account this activity shows. It is seeded from the manager in onCreate and
     * replaced by OnCurrentAccountChangedEvent. onRefresh sets it to null when the account no
     * longer loads. Sync events and saveDashboard go by this id, not by currentAccount.
     */
    private Long accountId;
    private AccountSpinnerAdapter accountSpinnerAdapter;
    private OverlayView helpOverlayView;
    /**
     * Placeholder row appended to the spinner data. It is recognised everywhere by reference (==),
     * never by id, and onRefresh creates a new one each time.
     */
    private AbaCliKAccount templateAccount;
    public DocScanner docScanner;

    /**
     * Created in onStart, first run in onResume and removed from the task handler in onPause. Each
     * run posts itself again, so the polling goes on until it is removed.
     */
    private Runnable foregroundSyncRequestInOut;
    private Runnable foregroundSyncRequestTimesheet;

    /**
     * Checked in onStart; the location handler starts only if these are already granted.
     */
    String[] locationPermissions = new String[]{
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Onboarding result held from the sticky event until the next onResume shows it.
     * notifyAccountDisconnected also drops it.
     */
    private OnboardingTask.Result onboardingResult;
    //endregion

    private boolean autostartBlocked = false;

    private static final int REQUEST_PERMISSION_LOCATION = 1;

    /**
     * Builds a MAIN/LAUNCHER intent with FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, so starting it
     * behaves like opening the app from the home screen. setFlags replaces any flags set before.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, InboxActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setAction(Intent.ACTION_MAIN);
        return intent;
    }

    @Override
    public void onSaveClick(@NonNull ArrayList<FabItem> items) {
        fabFavoritesHandler.onSaveClick(items);
    }

    /**
     * A URL goes to the scanner only when it is non-null. A local path opens DeepBoxActivity for
     * the current account's linked account, with the path in the "uri" extra. NEW_TASK together
     * with CLEAR_TASK clears the existing task, this activity included. The file branch
     * dereferences getCurrentAccount(), so it needs a current account.
     */
    @Override
    public void handleDocument(boolean isUrl, String filePath, String url) {
        if(isUrl) {
            if(url != null ) {
                docScanner.pickFromUrl(url, DocScanner.Companion.isDeepBoxAccountAvailable(accountManager));
            }
        } else {
            Intent intent = DeepBoxActivity.getIntent(this, accountManager.getCurrentAccount().getDeepboxAccount());
            intent.putExtra("uri", filePath);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(@NonNull String uri) {
    }

    @Override
    public void onTileShortcutItemClick(TileShortcutItem item) {
        TileShortcutHandler.INSTANCE.shortCutSelected(accountManager, item, this);
    }

    /**
     * When the dialog reports dismissal, the spinner and dashboard are rebuilt through onRefresh,
     * so the current layout is shown.
     */
    @Override
    public void onDismissed() {
        onRefresh();
    }

    @Override
    public void onEditActionClicked(DashboardTile tile) {
        showEditActionDialog(tile);
    }

    /**
     * The base class inflates through this method, and onCreate casts getBaseBinding() back to
     * InboxActivityBinding, so both must stay the same binding type.
     */
    @Override
    protected ViewBinding getLayoutBinding(){
        return InboxActivityBinding.inflate(getLayoutInflater());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is added, and setTheme must come before
        // super.onCreate, so these lines have to stay ahead of the super call.
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        setExitSharedElementCallback(new MaterialContainerTransformSharedElementCallback());
        getWindow().setSharedElementsUseOverlay(false);

        setTheme(R.style.inboxTheme);
        super.onCreate(savedInstanceState);
        binding = (InboxActivityBinding) getBaseBinding();
        // Seeds accountId before any event or refresh can read it.
        this.accountId = accountManager.getCurrentAccountId();

        // Creates the Koin scope "account_scope", or reuses it if it exists, so account-scoped
        // dependencies can be resolved from here on.
        KoinJavaComponent.getKoin().getOrCreateScope("account_scope", QualifierKt.named("account_scope"));

        // The toolbar comes from the base class; the spinner and the action bar are wired only
        // when it exists. The bottom app bar becomes the support action bar, so
        // menu_dashboard_bottom is inflated into it.
        if (toolbar != null) {
            setAccountSpinnerAdapter();
            initToolbarAccountSpinner(accountSpinnerAdapter);
            setSupportActionBar(binding.bottomAppBar);
        }
        launchAddAccountActivityIfNecessary();
        LinkHandler.handle(this);

        // Greenrobot EventBus throws if the same subscriber registers twice, so registration is
        // guarded; onDestroy unregisters.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        // Hides the bottom bar and FAB while the drawer is open and shows them again only in
        // onDrawerClosed.
        getDrawerLayout().addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                setVisibilityOfBottomBar(false);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                setVisibilityOfBottomBar(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // STATE_SETTLING while the drawer is not yet open means it is moving, so the bar
                // is hidden before the open callback arrives.
                if (!isDrawerOpen() && newState == DrawerLayout.STATE_SETTLING) {
                    setVisibilityOfBottomBar(false);
                }
            }
        });

        // The scanner must exist before setupDocScanner and setupFab, since both receive it;
        // handleDocument and onActivityResult use the same instance later.
        docScanner = new DocScanner(this);
        DocScannerHandlerKt.setupDocScanner(docScanner, this, accountManager);
        fabFavoritesHandler.setupFab(this, accountManager, docScanner, binding.backgroundView, dbHelper);

        // Incoming intents that carry clip data items, such as shared files, go to the file
        // manager.
        if(getIntent().getClipData() != null && getIntent().getClipData().getItemCount() > 0){
            deepBoxFileManager.handleFileIntent(this, getIntent());
        }
    }

    private void setAccountSpinnerAdapter() {
        accountSpinnerAdapter = new AccountSpinnerAdapter(this);
    }

    private void initToolbarAccountSpinner(AccountSpinnerAdapter adapter) {
        binding.toolbarAccountSpinner.setAdapter(adapter);
        binding.toolbarAccountSpinner.setOnItemSelectedListener(new ToolbarAccountItemSelectedListener());
    }

    /**
     * A one-time prompt keyed on whether the preference exists at all, not on its value. The flag
     * is written after the launch, so the add-account screen opens on the first creation only.
     */
    private void launchAddAccountActivityIfNecessary() {
        if (!preferenceManager.contains("addAccountActivityShown")) {
            launchAddAccountActivity();
            preferenceManager.putBoolean("addAccountActivityShown", true);
        }
    }

    private void launchAddAccountActivity() {
        startActivity(AddAccountActivity.getIntent(this));
    }

    /**
     * Both coarse and fine location must be granted; if either is refused, the location handler is
     * not started.
     */
    @OnPermissionRequestResult(REQUEST_PERMISSION_LOCATION)
    public void onLocationAccessPermissionResult(String[] permissions, int[] grantResults) {
        if (!PermissionUtils.isGranted(android.Manifest.permission.ACCESS_COARSE_LOCATION, permissions, grantResults))
            return;
        if (!PermissionUtils.isGranted(android.Manifest.permission.ACCESS_FINE_LOCATION, permissions, grantResults))
            return;

        locationHandler.startLocationHandler();
    }

    /**
     * Home toggles the drawer with animation, action_add opens the tile picker and action_edit_fab
     * opens the FAB favorites editor; other items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            setDrawerOpen(!isDrawerOpen(), true);
            return true;
        } else if (itemId == R.id.action_add) {
            openTilesDialog();
            return true;
        } else if (itemId == R.id.action_edit_fab) {
            fabFavoritesHandler.openFabFavoritesMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Add is shown only when the adapter is mutable. Edit-FAB is shown only when the expenses tile
     * is on the current layout, matching the FAB rule in setContentVisibility.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dashboard_bottom, menu);
        menu.findItem(R.id.action_add).setVisible(dashboardAdapter.isMutable());
        MenuItem editFab = menu.findItem(R.id.action_edit_fab);
        editFab.setVisible(dashboardAdapter != null && dashboardAdapter.getLayout().isTileVisible(AbaCliKTileProvider.ID_EXPENSES));
        return true;
    }

    /**
     * Geocoding results posted on the bus are passed to the location handler on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GeoObjectDto event) {
        locationHandler.handleGeoObject(event);
    }

    /**
     * Sync results for other accounts are ignored. Only a sync of the shown account refreshes the
     * dashboard and the unread badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncFinishedEvent event) {
        if (Objects.equals(accountId, event.accountId)) {
            binding.dashboard.refresh();
            updateIcon();
        }
    }

    /**
     * An event for the account already shown is ignored. saveDashboard runs before accountId
     * changes because it loads the account by accountId; swapping first would write the old layout
     * into the new account. The disconnected warning is then checked for the new account.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OnCurrentAccountChangedEvent event) {
        if (!Objects.equals(event.accountId, accountId)) {
            saveDashboard();
            this.accountId = event.accountId;
            refresh();
            notificationManager.dismissActivityMessages(this);
            notifyAccountDisconnected();
        }
    }

    /**
     * Sticky delivery hands over a result posted before this activity registered. Removing it
     * keeps it from being delivered again; the next onResume shows it once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onOnboarding(OnboardingTask.Result event) {
        this.onboardingResult = event;
        eventBus.removeStickyEvent(event);
    }

    @Override
    protected void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    /**
     * The in/out runnable repeats every 30 seconds and the timesheet runnable every 60 seconds,
     * both on the task manager's handler. New instances are built on each start, and onPause
     * removes exactly these instances.
     */
    @Override
    protected void onStart() {
        super.onStart();
        startUIUpdates(uiUpdateRunnable);

        foregroundSyncRequestInOut = new Runnable() {
            @Override
            public void run() {
                refreshDataManager.syncInOutItems(InboxActivity.this, null);
                taskManager.getHandler().postDelayed(this, DateUtils.SECOND_IN_MILLIS * 30);
            }
        };

        foregroundSyncRequestTimesheet = new Runnable() {
            @Override
            public void run() {
                refreshDataManager.syncTimesheetItems(InboxActivity.this, null, null);
                taskManager.getHandler().postDelayed(this, DateUtils.MINUTE_IN_MILLIS * 1);
            }
        };

        if (permissionsHelper.isPermissionGranted(locationPermissions, true)) {
            locationHandler.startLocationHandler();
        }

        binding.addAccountButton.setOnClickListener(v -> {
            launchAddAccountActivity();
        });
    }

    /**
     * Stops the dashboard timer refresh started in onStart.
     */
    @Override
    protected void onStop() {
        stopUIUpdates(uiUpdateRunnable);
        super.onStop();
    }

    //region: UI update task
    public void stopUIUpdates() {
        stopUIUpdates(uiUpdateRunnable);
    }

    /**
     * Each sync runnable runs at once here, and the run also schedules its next repeat, so polling
     * resumes with each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateIcon();
        binding.dashboard.refreshPreferences(displayPrefs);

        foregroundSyncRequestInOut.run();
        foregroundSyncRequestTimesheet.run();

        // autostartBlocked allows at most one startup prompt per resume. The setup wizard wins,
        // then the help overlay, then the beta invitation. The preference is cleared, so the overlay appears only once.
        // If the overlay is not due, any overlay still attached is removed.
        if(!autostartBlocked && preferenceManager.getBoolean(R.string.pref_key_setup_wizard_show_on_start)) {
                autostartBlocked = true;
                preferenceManager.putBoolean(R.string.pref_key_setup_wizard_show_on_start, false);
                startActivity(new Intent(this, SetupWizardActivity.class));
            } else if(!autostartBlocked && preferenceManager.getBoolean(R.string.pref_key_help_overlays_home)) {
                setDrawerOpen(false, false);
                autostartBlocked = true;
                binding.dashboard.scrollTo(0, 0);
                preferenceManager.putBoolean(R.string.pref_key_help_overlays_home, false);
                ViewGroup contentView = (ViewGroup) ActivityUtils.getContentView(this);
                ViewGroup rootView = (ViewGroup) contentView.getRootView();
                if (helpOverlayView == null) {
                    helpOverlayView = new OverlayView(this);
                }
                helpOverlayView.attach(this, rootView, new TileOverlayRenderer(this, contentView));
            } else if (helpOverlayView != null) {
                helpOverlayView.detach();
                helpOverlayView = null;
        }

        // The geofence notice is shown when any geofence exists and it has not been shown before.
        // It does not set autostartBlocked, so the beta invitation can still follow it in the same
        // resume.
        if(!autostartBlocked && zoneTriggerManager.findAllGeofences().size() > 0
                && !GeofenceDisabledUtils.INSTANCE.geoFenceDisabledAlreadyDisplayed(this)){
            GeofenceDisabledUtils.INSTANCE.showGeoFenceDisabledDialog(this);
        }

        if(!autostartBlocked && BetaTestingInvitationDialog.needToShow(this, appConfigUtils)) {
            autostartBlocked = true;
            BetaTestingInvitationDialog betaTestingDialog = new BetaTestingInvitationDialog();
            betaTestingDialog.show(getSupportFragmentManager(), BetaTestingInvitationDialog.class.getName());
        }
        // Cleared at the end so the next resume may show a prompt again.
        autostartBlocked = false;

        // Disconnection is checked before onboarding: a disconnected account clears
        // onboardingResult, so its onboarding message is not shown.
        notifyAccountDisconnected();
        notifyAccountOnboarded();
    }

    /**
     * Posts a warning whose "fix" action opens the account editor for accountId. It also discards
     * any pending onboarding result.
     */
    private void notifyAccountDisconnected() {
        if (accountManager.isDisconnected(accountId)) {
            notificationManager.newMessage()
                    .withCallback(new NotificationManager.ActionMessageCallback(new Action(
                            0, R.string.action_fix,
                            AccountDetailsActivity.getEditIntent(this, accountId))))
                    .withLevel(LogMessage.Level.WARN)
                    .withMessage(R.string.notification_text_account_disconnected)
                    .withTitle(R.string.notification_title_account_disconnected)
                    .show();
            onboardingResult = null;
        }
    }

    /**
     * Shows the onboarding title and text once, then clears the result so later resumes do not
     * repeat it.
     */
    private void notifyAccountOnboarded() {
        if (onboardingResult != null) {
            notificationManager.newMessage()
                    .withLevel(LogMessage.Level.INFO)
                    .withMessage(onboardingResult.notificationText)
                    .withTitle(onboardingResult.notificationTitle)
                    .show();
            onboardingResult = null;
        }
    }

    /**
     * Showing makes the bar visible first and then fades it in over 100 ms. Hiding fades it out
     * and sets GONE only at the end, so the bar keeps its space until the fade is done. animate()
     * returns the view's one animator, so the show branch's listener replaces the hide branch's
     * listener that sets GONE.
     */
    private void setVisibilityOfBottomBar(boolean visibility) {
        if (visibility) {
            binding.bottomAppBar.setVisibility(View.VISIBLE);
            binding.bottomAppBar.animate().alpha(1f).setDuration(100L).setListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            binding.fab.animate().alpha(1f).setDuration(100L);
            binding.fabContainer.animate().alpha(1f).setDuration(100L);
        } else {
            binding.bottomAppBar.animate().alpha(0f).setDuration(100L).setListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    binding.bottomAppBar.setVisibility(View.GONE);
                }
            });
            binding.fab.animate().alpha(0f).setDuration(100L);
            binding.fabContainer.animate().alpha(0f).setDuration(100L);
        }
    }

    /**
     * Back closes the FAB menu first, then the drawer, and only then leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (fabFavoritesHandler.isFabMenuOpen()) {
            fabFavoritesHandler.closeFabMenu();
        } else if (isDrawerOpen()) {
            setDrawerOpen(false, true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Passed to the base class start/stop helpers; each tick refreshes the dashboard's timer
     * display.
     */
    private final Runnable uiUpdateRunnable = () -> binding.dashboard.refreshTimer();
    //endregion

    //region: Refresh
    @Override
    protected void onRefresh() {
        // Skipped once the activity is finishing, so no adapter is rebuilt for a closing screen.
        if (isFinishing())
            return;
        super.onRefresh();

        // The local currentAccount is the freshly loaded one; the field still holds the previous
        // account until the comparison below.
        AbaCliKAccount currentAccount = accountManager.loadById(accountId);
        // account not existing
        if (currentAccount == null) {
            // A deleted account clears accountId, which sends the code down the fallback to the
            // first spinner row.
            this.accountId = null;
        }

        AbaLog.Companion.v(TAG, "actually refreshing");

        // The template is appended after the loaded accounts, so the "add account" row comes last.
        // Hidden entries are then removed from the combined list.
        templateAccount = new AbaCliKAccount();
        templateAccount.setTypeEnum(AbaCliKAccount.Type.ABACUS);

        List<AbaCliKAccount> data = accountManager.loadAll();

        data.add(templateAccount);
        for (Iterator<AbaCliKAccount> iterator = data.iterator(); iterator.hasNext(); ) {
            AbaCliKAccount account = iterator.next();
            if (account.getHidden())
                iterator.remove();
        }
        accountSpinnerAdapter.setData(data);
        // Selects the spinner row whose account id equals accountId, comparing both ids
        // null-safely; the template row has no saved id.
        ListUtils.setCheckedItem(binding.toolbarAccountSpinner, accountId, null, new Comparator<Object>() {
            @Override
            public int compare(Object o, Object id) {
                AbaCliKAccount acc = (AbaCliKAccount) o;
                return ch.abacus.android.lib.util.Objects.nullSafeCompare(acc != null ? acc.getId() : null, (Long) id);
            }
        });

        // no account selected: fall back to the first entry
        if (accountId == null) {
            // With no account left, position 0 is selected. If that row is a real account it
            // becomes current; if only the template row remains, no current account is set.
            binding.toolbarAccountSpinner.setSelection(0);
            AbaCliKAccount firstAccount = (AbaCliKAccount) binding.toolbarAccountSpinner.getAdapter().getItem(0);
            // The template row never becomes the current account.
            if (firstAccount != templateAccount) {
                accountManager.setCurrentAccount(firstAccount);
            }
        }

        // A saved layout needs a loaded account; otherwise an empty DashboardLayout is used.
        DashboardLayout layout;
        if (currentAccount != null) {
            layout = dashboardLayoutManager.load(currentAccount);
        } else {
            layout = new DashboardLayout();
        }
        dashboardAdapter = new DashboardAdapterImpl(this, layout, currentAccount);

        // For example, previous id 5 and loaded id 7 give true; 5 and 5 give false; a null loaded
        // account gives false; no previous account with a loaded one gives true.
        boolean accountChanged = currentAccount != null
                && currentAccount.getId() != null
                && (this.currentAccount == null || !this.currentAccount.getId().equals(currentAccount.getId()));
        // The field is updated only after accountChanged is computed; moving this line above would
        // always compare the account with itself.
        this.currentAccount = currentAccount;
        binding.dashboard.setAdapter(dashboardAdapter, accountChanged);

        // Restores the saved row in column 0. saveDashboard writes scrollToRow as 0, so after a
        // save this scrolls to the top.
        if (currentAccount != null) {
            LocalAccountConfig config = accountManager.getLocalConfiguration(currentAccount);
            binding.dashboard.scrollToTile(new int[]{0, config.dashboard != null ? config.dashboard.scrollToRow : 0});
        }

        // updateActions needs the new adapter just set, and the visibility rules read the same
        // adapter's layout.
        updateActions();
        setContentVisibility(layout);
    }

    private void setContentVisibility(DashboardLayout layout) {
        // Counts all stored accounts, hidden ones included, unlike the spinner. Only when there
        // are none does the screen show the add-account button instead of the spinner and
        // dashboard.
        if (accountManager.loadAll().isEmpty()) {
            binding.toolbarAccountSpinner.setVisibility(View.GONE);
            binding.dashboard.setVisibility(View.GONE);
            binding.addAccountButton.setVisibility(View.VISIBLE);
        } else {
            binding.toolbarAccountSpinner.setVisibility(View.VISIBLE);
            binding.dashboard.setVisibility(View.VISIBLE);
            binding.addAccountButton.setVisibility(View.GONE);
        }

        if (dashboardAdapter.getLayout().isTileVisible(AbaCliKTileProvider.ID_EXPENSES)) {
            binding.fab.show();
        } else {
            binding.fab.hide();
        }
    }
    //endregion

    @Override
    protected void onPause() {
        // Saves only while an account is shown. Cancelling both sync callbacks stops the
        // foreground polling when the activity leaves the foreground.
        if (accountId != null) {
            saveDashboard();
        }
        notificationManager.dismissActivityMessages(this);
        taskManager.getHandler().removeCallbacks(foregroundSyncRequestInOut);
        taskManager.getHandler().removeCallbacks(foregroundSyncRequestTimesheet);
        super.onPause();
    }

    /**
     * Layouts that are not mutable are never saved. Inside one transaction the account is reloaded
     * by accountId, its local dashboard config is created if missing, the layout is stamped with
     * the current VERSION and the scroll position is reset to 0/0. The account row is updated only
     * when setLocalConfiguration returns true.
     */
    private void saveDashboard() {
        final DashboardLayout layout = dashboardAdapter.getLayout();
        if (!layout.isMutable())
            return;
        daoSession.runInTx(() -> {
            AbaCliKAccount account = accountManager.loadById(accountId);
            if (account != null) {
                LocalAccountConfig config = accountManager.getLocalConfiguration(account);
                if (config.dashboard == null)
                    config.dashboard = new LocalAccountConfig.Dashboard();
                config.dashboard.layout = layout;
                layout.version = DashboardLayout.VERSION;
                config.dashboard.scrollToColumn = 0;
                config.dashboard.scrollToRow = 0;
                if (accountManager.setLocalConfiguration(account, config)) {
                    accountManager.update(account);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Bundle extras) {
        // Only intents with action "return_scan_result" go to the scanner; every result still
        // reaches the base class.
        if(data != null && data.getAction() != null && data.getAction().equals("return_scan_result")) {
            docScanner.processDocScanResults(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data, extras);
    }

    /**
     * Clears the base class's options action map and invalidates the menu so onCreateOptionsMenu
     * reapplies the add and edit-FAB visibility, then reapplies display preferences and notifies
     * listeners of the map change.
     */
    public void updateActions() {
        getOptionsActionMap().clear();
        if (dashboardAdapter.isMutable()) {
            List<DashboardTile> allTiles = new ArrayList<>();
            AbaCliKAccount currentAccount = accountManager.loadById(accountId);
            if (currentAccount != null) {
                DashboardLayout defaultLayout = dashboardLayoutManager.loadDefault(currentAccount);
                allTiles.addAll(defaultLayout.getTiles(true));

                List<DashboardTile> currentAccountTiles = dashboardAdapter.getLayout().getTiles(false);
                allTiles.removeAll(currentAccountTiles);
            }
        }
        invalidateOptionsMenu();
        binding.dashboard.refreshPreferences(displayPrefs);
        notifyOptionsActionMapChanged();
    }

    /**
     * Replaced on every onRefresh; the menu, saveDashboard, setContentVisibility and updateActions
     * all read this instance.
     */
    private DashboardAdapterImpl dashboardAdapter;

    private void openTilesDialog() {
        // Saves the on-screen layout first, so the stored configuration matches the screen when
        // the picker opens.
        saveDashboard();
        TilePickerDialog dialog = new TilePickerDialog();
        dialog.display(this);
    }

    private void showEditActionDialog(DashboardTile tile) {
        TileShortcutHandler.INSTANCE.openBottomSheetDialog(accountManager, tile, this);
    }

    private void updateIcon() {
        // The three stores' unread counts are added up. Any nonzero total swaps the hamburger icon
        // for the badge icon; for example, 0 + 2 + 0 shows the badge.
        long unreadCount = messageStore.getUnreadCount(null) + processInstanceStore.getUnreadCount(null) + taskStore.getUnreadCount(null);
        binding.bottomAppBar.setNavigationIcon(unreadCount == 0 ? R.drawable.ic_hamburger : R.drawable.ic_navigation_badge);

        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_action_person);
            // The listener is set again on every call. It opens the editor only when a current
            // account exists.
            toolbar.setNavigationOnClickListener(v -> {
                if(accountManager.getCurrentAccount() != null) {
                    AccountListActivity.onEditItem(InboxActivity.this, accountManager.getCurrentAccount());
                }
            });
        }
    }

    /**
     * Selecting the template row opens the add-account screen instead of making it current. Any
     * other row becomes the current account in the manager.
     */
    private class ToolbarAccountItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            AbaCliKAccount account = (AbaCliKAccount) parent.getItemAtPosition(position);
            if (account == templateAccount) {
                launchAddAccountActivity();
            } else {
                accountManager.setCurrentAccount(account);
                AbaLog.Companion.println("Check Account Diagnostic Prefs. Flag 2. Account ID: " + accountManager.getCurrentAccountId());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // An empty selection clears the current account.
            accountManager.setCurrentAccount(null);
        }
    }

    /**
     * Renders the collapsed row with one layout and drop-down rows with another, using the same
     * mapView for both.
     */
    private class AccountSpinnerAdapter extends BeanListAdapter<AbaCliKAccount> {
        public AccountSpinnerAdapter(Context context) {
            super(context, AbaCliKAccount.class, R.layout.drawer_account_row_inbox_collapsed);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled view is given. A recycled row keeps its old
            // delete-button state, so both branches below set the visibility.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.drawer_account_row_inbox, parent, false);
            }
            mapView(convertView, getBean(position), position);

            AbaCliKAccount account = getBean(position);
            // Delete is offered only for real accounts that are not read-only, and only while the
            // spinner is on screen.
            if (account != templateAccount && !account.getReadonly() && binding.toolbarAccountSpinner.isShown()){
                convertView.findViewById(R.id.deleteAccount).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.deleteAccount).setOnClickListener(v -> AccountListActivity.onDeleteItem(InboxActivity.this, account));
            } else {
                convertView.findViewById(R.id.deleteAccount).setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        protected void mapView(View view, AbaCliKAccount o, int position) {
            final IconView iconView = view.findViewById(R.id.account_icon);
            final TextView nameView = view.findViewById(R.id.account_name);
            // The template row gets the add icon and label. For real accounts the type icon is set
            // but the icon view is hidden, so only the name shows.
            if (o == templateAccount) {
                iconView.setIconResource(R.drawable.ic_row_action_add);
                iconView.setVisibility(View.VISIBLE);
                nameView.setText(R.string.action_add_account);
            } else {
                iconView.setIconResource(Resources.getAccountTypeDrawable(o.getBusiness(), o.getTypeEnum()));
                iconView.setVisibility(View.GONE);
                nameView.setText(o.getName());
            }
        }
    }
}
