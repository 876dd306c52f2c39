/*
 * Handles clicks and periodic refreshes for dashboard tiles, turning a tile id into either a
 * navigation intent or an in-place timer start/stop, and redrawing badge counts, timer labels,
 * icons and progress bars. The dashboard calls onClickAdd, onLongClickAdd and onClickOpen for
 * taps, onRefresh for a full redraw, onRefreshTimer for ticking timers and onRefreshPreferences
 * when display settings change. onRefresh or onRefreshPreferences must run before timer taps or
 * onRefreshTimer, because only they build the two DisplayManager instances those paths use. Timer
 * visibility reads flags and settings cached in fields, refreshed by onRefreshPreferences and, at
 * most every five seconds, by onRefreshTimer.
 */
package ch.abacus.android.abaclik2.dashboard;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.view.ViewCompat;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity;
import ch.abacus.android.abaclik2.activity.item.ItemListActivity;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.activity.trip.TripDetailsActivity;
import ch.abacus.android.abaclik2.activity.trip.TripListActivity;
import ch.abacus.android.abaclik2.activity.zone.ZoneListActivity;
import ch.abacus.android.abaclik2.activity.zone.trigger.ZoneTriggerActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.TimeSpan;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.display.DisplayItem;
import ch.abacus.android.abaclik2.display.DisplayManager;
import ch.abacus.android.abaclik2.display.DisplayPrefs;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.manager.ZoneTriggerManager;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.abaclik2.util.TripFilter;
import ch.abacus.android.abaclik3.deepbox.DeepBoxActivity;
import ch.abacus.android.abaclik3.libs.data.BaseItem;
import ch.abacus.android.abaclik3.libs.helpers.Timer;
import ch.abacus.android.abaclik3.libs.ui.AbaNotification;
import ch.abacus.android.abaclik3.libs.ui.AlertDialogHelper;
import ch.abacus.android.abaclik3.modules.expenses.ExpensesListActivity;
import ch.abacus.android.abaclik3.modules.inout.InOutListActivity;
import ch.abacus.android.abaclik3.modules.inout.InOutManager;
import ch.abacus.android.abaclik3.modules.settings.AbacusSettings;
import ch.abacus.android.abaclik3.modules.timesheets.TimesheetListActivity;
import ch.abacus.android.abaclik3.utils.TransitionUtilsKt;
import ch.abacus.android.abaclik3.utils.tileShortcut.TileShortcutHandler;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.persistence.Order;

import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;

import java.util.Date;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.koin.java.KoinJavaComponent;

public class AbaCliKTileListener implements DashboardTileListener {
    public AbaCliKAccountManager accountManager;
    public ItemManager itemManager;
    public TripManager tripManager;
    public DaoSession daoSession;

    /**
     * Cached by onRefreshTimer and read by refreshTimer to hide the in/out timer when the in/out
     * projection setting is READONLY; stays null until the first onRefreshTimer.
     */
    private AbacusSettings abacusSettings;
    /**
     * Blocked states of the in/out and timesheet timers, cached together with abacusSettings;
     * while one is true, refreshTimer hides the matching timer controls.
     */
    private boolean isInOutTimerBlocked;
    private boolean isTimesheetTimerBlocked;

    /**
     * Built by initDisplayManagers from a tile's context; null until onRefresh or
     * onRefreshPreferences has run, and rebuilt when the account or the display preferences
     * change.
     */
    DisplayManager inoutManager;
    DisplayManager timesheetManager;

    AppConfigUtils appConfigUtils;
    ZoneTriggerManager zoneTriggerManager;

    DisplayPrefs displayPrefs;

    /**
     * Last preference flags passed to onRefreshPreferences; refreshTimer decides visibility from
     * these, while add and onRefresh read displayPrefs directly. All start false, so the first
     * call with any flag true rebuilds the display managers.
     */
    boolean showTimesheet;
    boolean showScanner;
    boolean showInOutTimer;

    /**
     * Account seen by the last onRefresh; null forces the display managers to be built on the
     * first refresh.
     */
    AbaCliKAccount previousAccount;
    /**
     * Time of the last settings reload in onRefreshTimer; starting at 0 makes the first tick
     * reload.
     */
    private long lastUpdateRefreshTime = 0;

    /**
     * Pulls each collaborator from the Koin container; the display managers are not built here
     * because they need a view context.
     */
    public AbaCliKTileListener() {
        accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
        itemManager = KoinJavaComponent.get(ItemManager.class);
        tripManager = KoinJavaComponent.get(TripManager.class);
        daoSession = KoinJavaComponent.get(DaoSession.class);
        appConfigUtils = KoinJavaComponent.get(AppConfigUtils.class);
        zoneTriggerManager = KoinJavaComponent.get(ZoneTriggerManager.class);
        displayPrefs = KoinJavaComponent.get(DisplayPrefs.class);
    }

    /**
     * Create an Intent for item. For in/out items, when the flag is set and at least one barcode trigger exists,
     * a ZoneTriggerActivity is opened. Otherwise an item edit activity is opened.
     *
     * @param context                     a context from which the intent will be started
     * @param filter                      the filter (should contain a single type and a single account)
     * @param startTimerIfNoQuantityGiven true to start the timer immediately when creating the item
     * @return an intent suitable to create a new item of given filter
     */
    public static Intent createIntent(Context context, ItemFilter filter, ZoneTriggerManager zoneTriggerManager,
                                      boolean startTimerIfNoQuantityGiven) {
        // The trigger screen is chosen only when all three hold: the filter's single type is
        // IN_OUT, the caller asked to start a timer, and findAllBarcode returns at least one
        // trigger. A long press from this listener passes false, so it always reaches the edit
        // screen.
        if(ItemFilter.getSingleTypeOrNull(filter) == Item.Type.IN_OUT && startTimerIfNoQuantityGiven &&
        !zoneTriggerManager.findAllBarcode().isEmpty()) {
            return new Intent(context,ZoneTriggerActivity.class);
        } else {
            // The account check runs only on this branch, so an IN_OUT filter without accounts can
            // still reach the trigger screen. Only the first account is used, and a null timesheet
            // flag counts as false.
            if (filter.getAccounts() == null || filter.getAccounts().length == 0) {
                throw new IllegalArgumentException("at least one account must be specified in the filter");
            }

            // otherwise open the item edit activity
            return ItemDetailsActivity.createNewItemIntent(context, filter.getAccounts()[0],
                    ItemFilter.getSingleTypeOrNull(filter), filter.getBusiness(),
                    startTimerIfNoQuantityGiven, true,
                    filter.getTimesheet() != null && filter.getTimesheet());
        }
    }

    /**
     * Launches the intent from the tile's context, which must be an InboxActivity because its UI
     * updates are stopped first. With transition options, the tile's transition name travels as
     * the "transition_name" extra so the target can match the shared element; without them a plain
     * start is used.
     */
    private void startActivityWithTransition(View tile, @Nullable ActivityOptions transitionOptions, Intent intent) {
        ((InboxActivity) tile.getContext()).stopUIUpdates();
        if (transitionOptions != null) {
            intent.putExtra("transition_name", ViewCompat.getTransitionName(tile));
            tile.getContext().startActivity(intent, transitionOptions.toBundle());
        } else {
            tile.getContext().startActivity(intent);
        }
    }

    /**
     * Handles a tile's add action: timer tiles toggle their timer in place, other tiles open a
     * create screen. The transition name is set to the tile id before the options are built, so
     * the shared-element animation has a name to match.
     */
    private void add(final View tile, final DashboardTile tileData, final boolean startTimerIfNoQuantityGiven, AbaCliKAccount account) {
        ViewCompat.setTransitionName(tile, tileData.getId());
        ActivityOptions transitionOptions = TransitionUtilsKt.provideTransitionOptions(tile);
        switch (tileData.getId()) {
            // The timesheet add toggles the timesheet timer only when the timer preference is on;
            // otherwise the tap does nothing. timesheetManager must already exist.
            case AbaCliKTileProvider.ID_TIMESHEETS:
                if(displayPrefs.showTimesheetTimer()) {
                    if (timesheetManager.getTimerItem() == null) {
                        // A new timer item is flagged as timesheet and given its categories before
                        // it is started.
                        DisplayItem timerItem = new DisplayItem(Item.Type.ACTIVITY);
                        timerItem.setTimesheet(true);

                        timerItem = timesheetManager.setItemCategories(timerItem);
                        // A -1 result means the start time would overlap an existing entry, so the
                        // user is told and the icon stays on play.
                        if (timesheetManager.timerStart(timerItem, ZoneTrigger.Type.MANUALLY) == -1) {
                            timesheetManager.notifyUser(R.string.timer_error_starttimeoverlap);
                        } else {
                            ((IconButton) tile).setIconResource(DisplayManager.TimerIcons.PLAYING);
                        }
                    } else {
                        // Any stop result other than OK leaves the icon unchanged and is reported
                        // through handleTimerError.
                        Timer.TimerError timerError = timesheetManager.timerStop(ZoneTrigger.Type.MANUALLY);
                        if (timerError == Timer.TimerError.OK) {
                            ((IconButton) tile).setIconResource(DisplayManager.TimerIcons.PLAY);

                        } else
                            handleTimerError(timerError, timesheetManager);
                    }
                }
                break;
            case AbaCliKTileProvider.ID_INOUT:
                // Scanner mode takes precedence over timer mode for the in/out tile.
                if (displayPrefs.showInOutScanner()) {
                    // Scanning opens only when the current account has enabled entry and exit
                    // triggers; otherwise the user is asked whether to set up zones, and agreeing
                    // opens the zone list for this account in browse mode.
                    if (accountHasValidTriggers()) {
                        startActivityWithTransition(tile, transitionOptions, InOutListActivity.Companion.makeIntent(tile.getContext(), "ACTIVITY_ADD_SCAN"));
                    } else
                        AlertDialogHelper.showQuestionDialog(tile.getContext(), R.string.barcodedialog_title,
                                R.string.barcodedialog_prompt, () -> {
                                    Intent intent;
                                    intent = new Intent(tile.getContext(), ZoneListActivity.class);
                                    intent.putExtra(AbaCliKActivity.EXTRA_TITLE, R.string.zones);
                                    intent.putExtra(ListActivity.EXTRA_CREATE_LABEL, R.string.label_create_zone);
                                    intent.putExtra(ListActivity.EXTRA_MODE, ListActivity.DEFAULT_BROWSE_MODE);
                                    intent.putExtra(ListActivity.EXTRA_SEARCH_HINT, R.string.hint_search_zone);
                                    intent.putExtra(ZoneListActivity.EXTRA_ACCOUNT_ID, account.getId());
                                    intent.putExtra(ZoneListActivity.EXTRA_ACCOUNT_NAME, account.getName());

                                    tile.getContext().startActivity(intent);
                                    return null;
                                });
                } else if (displayPrefs.showInOutTimer()) {
                    // Same start/stop toggle as the timesheet tile but for IN_OUT items, without
                    // category setup.
                    if (inoutManager.getTimerItem() == null) {
                        DisplayItem timerItem = new DisplayItem(Item.Type.IN_OUT);
                        if (inoutManager.timerStart(timerItem, ZoneTrigger.Type.MANUALLY) == -1) {
                            inoutManager.notifyUser(R.string.timer_error_starttimeoverlap);
                        } else {
                            ((IconButton) tile).setIconResource(DisplayManager.TimerIcons.PLAYING);
                        }
                    } else {
                        Timer.TimerError timerError = inoutManager.timerStop(ZoneTrigger.Type.MANUALLY);
                        if (timerError == Timer.TimerError.OK) {
                            ((IconButton) tile).setIconResource(DisplayManager.TimerIcons.PLAY);
                        } else {
                            handleTimerError(timerError, inoutManager);
                        }
                    }
                }
                break;
            case AbaCliKTileProvider.ID_ACTIVITIES:
                // The activities tile pauses a running activity timer, or starts the timer on a
                // resumable activity, stamped with the current time.
                Item activityAutoTimer = getActiveOrResumableActivity();
                if (activityAutoTimer != null) {
                    if (itemManager.getActiveTimeSpan(activityAutoTimer).isPresent())
                        itemManager.controlTimer(activityAutoTimer, ItemManager.TimerCommand.PAUSE, new Date(), ZoneTrigger.Type.MANUALLY);
                    else
                        itemManager.controlTimer(activityAutoTimer, ItemManager.TimerCommand.START, new Date(), ZoneTrigger.Type.MANUALLY);
                    // The break sits only inside the if: with no running or resumable activity the
                    // case falls through to default and opens a new activity item screen.
                    break;
                }
            // Reached by tiles without their own case and by the activities fall-through;
            // makeFilter throws for ids it does not know.
            default:
                ItemFilter filter = makeFilter(tileData, null);
                startActivityWithTransition(tile, transitionOptions, createIntent(tile.getContext(), filter, zoneTriggerManager, startTimerIfNoQuantityGiven));
                break;
            case AbaCliKTileProvider.ID_TRIPS:
                // Trips open a create screen for the given account, themed with the trips section
                // style.
                Intent intent = TripDetailsActivity.makeCreateIntent(tile.getContext(), account.getId(), null, true);
                intent.putExtra(ActivityUtils.EXTRA_THEME, R.style.activityTheme_section_trips);
                startActivityWithTransition(tile, transitionOptions, intent);
                break;
            case AbaCliKTileProvider.ID_DEEPBOX:

                Intent deepBoxIntent = DeepBoxActivity.getIntent(tile.getContext(), account.getDeepboxAccount());
                // The "deepBoxExtraNew" extra is what separates this launch from the DeepBox
                // intent used by onClickOpen.
                deepBoxIntent.putExtra("deepBoxExtraNew", true);
                startActivityWithTransition(tile, transitionOptions, deepBoxIntent);
                break;
            case AbaCliKTileProvider.ID_EXPENSES:
                // Expenses delegate to the shortcut handler with the hosting InboxActivity and its
                // document scanner, so the context must be an InboxActivity here as well.
                TileShortcutHandler.INSTANCE.shortcutButtonClicked(
                        (InboxActivity) tile.getContext(), ((InboxActivity) tile.getContext()).docScanner,
                        accountManager, tileData);
                break;
        }
    }

    /**
     * Maps a stop error to a message and shows it on the activity's bottom app bar; errors other
     * than TIMER_TOO_SHORT and TIMER_BAD_STATUS show nothing. The manager's context must be an
     * Activity.
     */
    private void handleTimerError(Timer.TimerError errorCode, DisplayManager displayManager) {
        String errorMessage = null;

        switch (errorCode) {
            case TIMER_TOO_SHORT:
                // The plural is resolved for quantity 1, with 1 also passed as its format
                // argument.
                errorMessage = displayManager.getContext().getResources()
                        .getQuantityString(R.plurals.error_timer_tooshort,
                                1, 1);
                break;

            case TIMER_BAD_STATUS:
                errorMessage =
                        displayManager.getContext().getResources()
                                .getString(R.string.timererror_badstatus);
                break;

            default:
                break;
        }

        if (errorMessage != null) {
            AbaNotification.showNotificationError(((Activity) displayManager.getContext()).findViewById(R.id.bottomAppBar), errorMessage);
        }
    }


    /**
     * Computes the tile's badge number. Trips count the current account's trips that are pending
     * or unapproved; the predicates are OR-ed, so a trip matching both counts once. Other tiles
     * count items through makeFilter with includeLocalOnly set to true.
     */
    private long calculateCount(final DashboardTile type) {
        long result;
        if (AbaCliKTileProvider.ID_TRIPS.equals(type.getId())) {
            result = FluentIterable.from(tripManager.findByAccountAndPattern(accountManager.getCurrentAccountId(), null))
                    .filter(Predicates.or(TripFilter.PENDING.predicate, TripFilter.UNAPPROVED.predicate))
                    .size();
        } else {
            result = itemManager.getItemCount(makeFilter(type, true), null);
        }
        return result;
    }

    /**
     * Builds the inbox filter for a tile, sorted descending and restricted to the current account.
     * Timesheets and activities share the ACTIVITY type and differ only in the third argument;
     * expenses cover both EXPENSE and INVOICE. includeLocalOnly is passed through unchanged, null
     * from the open and create paths.
     */
    private ItemFilter makeFilter(final DashboardTile tile, Boolean includeLocalOnly) {
        ItemFilter filter;

        switch (tile.getId()) {
            case AbaCliKTileProvider.ID_EXPENSES:
                filter = ItemFilter.inboxWithTypes(new Item.Type[]{Item.Type.EXPENSE, Item.Type.INVOICE},
                        Order.DESC, false, includeLocalOnly);
                break;
            case AbaCliKTileProvider.ID_ACTIVITIES:
                filter = ItemFilter.inboxWithType(Item.Type.ACTIVITY, Order.DESC, false, includeLocalOnly);
                break;
            case AbaCliKTileProvider.ID_TIMESHEETS:
                filter = ItemFilter.inboxWithType(Item.Type.ACTIVITY, Order.DESC, true, includeLocalOnly);
                break;
            case AbaCliKTileProvider.ID_INOUT:
                filter = ItemFilter.inboxWithType(Item.Type.IN_OUT, Order.DESC, false, includeLocalOnly);
                break;
            case AbaCliKTileProvider.ID_DEEPBOX:
                filter = ItemFilter.inboxWithType(Item.Type.DEEPBOX, Order.DESC, false, includeLocalOnly);
                break;
            default:
                filter = null;
        }

        // Trips and unknown ids get no filter and end here with IllegalStateException, so callers
        // must handle trips before calling.
        if (filter == null) {
            throw new IllegalStateException();
        }

        // A missing current account is also a state error rather than an unfiltered result.
        AbaCliKAccount account = accountManager.getCurrentAccount();
        if (account == null) {
            throw new IllegalStateException();
        } else {
            filter.inAccount(account.getId());
        }

        return filter;
    }

    /**
     * Title resource for the generic item list; an unknown id is treated as impossible and raises
     * AssertionError.
     */
    @StringRes
    private static int makeTitle(final DashboardTile tile) {
        switch (tile.getId()) {
            case AbaCliKTileProvider.ID_EXPENSES:
                return R.string.tile_expenses;

            case AbaCliKTileProvider.ID_ACTIVITIES:
                return R.string.tile_activities;

            case AbaCliKTileProvider.ID_TIMESHEETS:
                return R.string.tile_timesheets;

            case AbaCliKTileProvider.ID_TRIPS:
                return R.string.tile_trips;

            case AbaCliKTileProvider.ID_INOUT:
                return R.string.tile_presence;

            case AbaCliKTileProvider.ID_DEEPBOX:
                return R.string.tile_deepbox;

            default:
                throw new AssertionError();
        }
    }

    /**
     * A tap adds with startTimerIfNoQuantityGiven set, so an item created from it may start timing
     * at once.
     */
    @Override
    public void onClickAdd(final AbaCliKAccount account, final View tile, final DashboardTile tileData) {
        add(tile, tileData, true, account);
    }

    /**
     * A long press adds without starting a timer and always reports the event as consumed.
     */
    @Override
    public boolean onLongClickAdd(final AbaCliKAccount account, final View tile, final DashboardTile tileData) {
        add(tile, tileData, false, account);
        return true;
    }

    /**
     * Opens the tile's list screen after disabling the tile for a second, so a quick second tap
     * cannot launch another copy. Trips, expenses, timesheets, in/out and DeepBox have dedicated
     * screens; any other id goes to the generic item list built from makeTitle and makeFilter,
     * which throw for unknown ids.
     */
    @Override
    public void onClickOpen(final AbaCliKAccount account, final View tile, final DashboardTile tileData) {
        preventActivityFromMultipleInstances(tile);
        ViewCompat.setTransitionName(tile, tileData.getId());
        startActivityWithTransition(tile, TransitionUtilsKt.provideTransitionOptions(tile),
                AbaCliKTileProvider.ID_TRIPS.equals(tileData.getId())
                        ? TripListActivity.makeIntent(tile.getContext(), account.getId())
                        : AbaCliKTileProvider.ID_EXPENSES.equals(tileData.getId())
                        ? ExpensesListActivity.Companion.makeIntent(tile.getContext())
                        : AbaCliKTileProvider.ID_TIMESHEETS.equals(tileData.getId())
                        ? TimesheetListActivity.Companion.makeIntent(tile.getContext())
                        : AbaCliKTileProvider.ID_INOUT.equals(tileData.getId())
                        ? InOutListActivity.Companion.makeIntent(tile.getContext())
                        : AbaCliKTileProvider.ID_DEEPBOX.equals(tileData.getId())
                        ? DeepBoxActivity.getIntent(tile.getContext(), account.getDeepboxAccount())
                        : ItemListActivity.createTileIntent(tile.getContext(),
                        makeTitle(tileData), makeFilter(tileData, null)));
    }

    /**
     * Disables the tile, then a one-shot java.util.Timer re-enables it after 1000 ms. The task
     * runs on the timer's background thread, so the view change is posted to the UI thread, and
     * the timer is cancelled so its thread ends. The tile's context must be an Activity.
     */
    private void preventActivityFromMultipleInstances(final View tile) {
        tile.setEnabled(false);
        final java.util.Timer timer = new java.util.Timer();
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        Activity act = (Activity) tile.getContext();
                        act.runOnUiThread(()->tile.setEnabled(true));
                        timer.cancel();
                    }
                },
                1000L
        );
    }

    /**
     * Creates fresh in/out and timesheet managers for the tile's context; whatever the previous
     * managers held is dropped.
     */
    private void initDisplayManagers(View tile) {
        inoutManager = new DisplayManager(DisplayManager.Type.INOUT, tile.getContext(), accountManager, appConfigUtils, itemManager, daoSession, displayPrefs);
        timesheetManager = new DisplayManager(DisplayManager.Type.TIMESHEET, tile.getContext(), accountManager, appConfigUtils, itemManager, daoSession, displayPrefs);
    }

    @Override
    public void onRefresh(AbaCliKAccount account, View tile, DashboardTile tileData) {
        // The account counts as changed when none was seen before or its id differs by equals;
        // managers are also built when missing, as on the first refresh.
        boolean changedAccount = this.previousAccount == null || !account.getId().equals(previousAccount.getId());

        if (changedAccount || inoutManager == null || timesheetManager == null) {
            initDisplayManagers(tile);
            previousAccount = account;
        }

        switch (tileData.getId()) {
            case AbaCliKTileProvider.ID_TIMESHEETS:
                IconButton timerButton = tile.findViewById(R.id.tileButton);
                View cardView = tile.findViewById(R.id.cardView);

                // With the timesheet timer preference off, the button and card are hidden
                // directly, without going through refreshTimer.
                if (displayPrefs.showTimesheetTimer())
                    refreshTimer(tile, timesheetManager.getTimerItem(), tileData.getId(), timesheetManager, timerButton, cardView);
                else {
                    timerButton.setVisibility(View.GONE);
                    cardView.setVisibility(View.GONE);
                }
                break;
            case AbaCliKTileProvider.ID_ACTIVITIES:
                IconButton activitiesTimerButton = tile.findViewById(R.id.tileButton);
                refreshActivitiesTimer(tile, activitiesTimerButton);
                break;
            case AbaCliKTileProvider.ID_INOUT:

                IconButton inOutButton = tile.findViewById(R.id.tileButton);
                View cardViewinOut = tile.findViewById(R.id.cardView);

                // In scanner mode the button icon is forced to the in/out icon after refreshTimer,
                // overriding any timer icon it set.
                if (displayPrefs.showInOutScanner()) {
                    refreshTimer(tile, inoutManager.getTimerItem(), tileData.getId(), inoutManager, inOutButton, cardViewinOut);
                    inOutButton.setIconResource(R.drawable.ic_in_out);

                } else if (displayPrefs.showInOutTimer()) {
                    refreshTimer(tile, inoutManager.getTimerItem(), tileData.getId(), inoutManager, inOutButton, cardViewinOut);
                } else {
                    inOutButton.setVisibility(View.GONE);
                    cardViewinOut.setVisibility(View.GONE);
                }

                break;
        }

        ((TextView) tile.findViewById(R.id.tileCount)).setText(String.valueOf(calculateCount(tileData)));
    }

    /**
     * Called on each timer tick; only the timer tiles are redrawn and badge counts are left alone.
     * Relies on the display managers built by onRefresh or onRefreshPreferences.
     */
    @Override
    public void onRefreshTimer(AbaCliKAccount account, View tile, DashboardTile tileData) {
        // settings and blocked states are reloaded at most every 5 seconds
        if (lastUpdateRefreshTime + TimeUnit.SECONDS.toMillis(5) < System.currentTimeMillis()) {
            abacusSettings = accountManager.getAbacusSettings(accountManager.getCurrentAccount());
            // Blocked states come from new Timer instances for each item type, so they reflect
            // what those report at reload time.
            isInOutTimerBlocked = new Timer(BaseItem.Type.InOut).isTimerBlocked();
            isTimesheetTimerBlocked = new Timer(BaseItem.Type.Timesheet).isTimerBlocked();
            // Stamping after the reload starts the next five-second window; with the last reload
            // at 10000 ms, a tick at 14000 skips it (15000 < 14000 is false) and one at 15001
            // reloads and stores 15001.
            lastUpdateRefreshTime = System.currentTimeMillis();
        }
        switch (tileData.getId()) {
            case AbaCliKTileProvider.ID_INOUT:
                IconButton inOutButton = tile.findViewById(R.id.tileButton);
                refreshTimer(tile, inoutManager.getTimerItem(), tileData.getId(), inoutManager, inOutButton, tile.findViewById(R.id.cardView));
                break;
            case AbaCliKTileProvider.ID_TIMESHEETS:
                IconButton timesheetButton = tile.findViewById(R.id.tileButton);
                refreshTimer(tile, timesheetManager.getTimerItem(), tileData.getId(), timesheetManager, timesheetButton, tile.findViewById(R.id.cardView));
                break;
            case AbaCliKTileProvider.ID_ACTIVITIES:
                IconButton activitiesButton = tile.findViewById(R.id.tileButton);
                refreshActivitiesTimer(tile, activitiesButton);
                break;
        }
    }

    /**
     * Rebuilds the display managers only when at least one flag differs from the stored one, then
     * stores all three for refreshTimer.
     */
    @Override
    public void onRefreshPreferences(View tile, boolean showTimesheet, boolean showScanner, boolean showInOutTimer) {
        if (showTimesheet != this.showTimesheet || showScanner != this.showScanner || showInOutTimer != this.showInOutTimer)
            initDisplayManagers(tile);

        this.showInOutTimer = showInOutTimer;
        this.showScanner = showScanner;
        this.showTimesheet = showTimesheet;
    }

    /**
     * Finds the activity the activities tile acts on by scanning the current account's ACTIVITY
     * items in descending order for the first one that has a running time span or is auto-timed.
     * Returns null when none qualifies. The scan stops at the first hit, so an earlier auto-timed
     * item wins over a later running one.
     */
    @Nullable
    private Item getActiveOrResumableActivity() { // Should rather be a filter

        ItemFilter filter = ItemFilter.inboxWithType(Item.Type.ACTIVITY, Order.DESC, false, true);
        List<Item> activities = itemManager.getItems(filter, "");
        Item activity = null;
        for (Item candidate : activities) {
            if (candidate.getAccountId().equals(accountManager.getCurrentAccount().getId())) {
                if (itemManager.getActiveTimeSpan(candidate).isPresent()) {
                    activity = candidate;
                    break;
                } else {
                    final Long quantity = candidate.getQuantity();
                    final boolean noQuantity = quantity == null;
                    final boolean noBarcode = candidate.getBarcodeId() == null;
                    // An unknown unit code falls back to the default ACTIVITY unit, so the
                    // temporal check below has a type to read.
                    Unit.Type unitType = Unit.Type.forCode(candidate.getQuantityUnitCode());

                    if (unitType == null) {
                        unitType = itemManager.getDefaultUnit(Item.Type.ACTIVITY).getType();
                    }

                    // Auto-timed means no quantity, no barcode and a time-based unit; an item with
                    // quantity 2 is skipped even with an hour unit.
                    boolean isAutoTime = noQuantity && noBarcode && unitType.temporal;

                    if (isAutoTime) {
                        activity = candidate;
                        break;
                    }
                }
            }
        }

        return activity;
    }

    /**
     * Redraws the activities tile: a running span shows the elapsed time and the playing icon, a
     * resumable activity shows play, and no candidate shows the add icon. The label and progress
     * are cleared whenever nothing runs.
     */
    private void refreshActivitiesTimer(View tile, IconButton timerButton) {
        final int[] icons = new int[]{DisplayManager.TimerIcons.PLAY, DisplayManager.TimerIcons.PLAYING, R.drawable.ic_tile_button_add};
        final TextView timerTv = tile.findViewById(R.id.tileButtonLabel);
        final ProgressBar progressBar = tile.findViewById(R.id.progressBar);

        Item activeActivity = getActiveOrResumableActivity();
        if (activeActivity != null) {
            Optional<TimeSpan> activeTimeSpan = itemManager.getActiveTimeSpan(activeActivity);
            if (activeTimeSpan.isPresent()) {
                final TimeSpan span = activeTimeSpan.get();
                // Elapsed milliseconds since the span started, formatted as hours, minutes and
                // seconds.
                final long timeElapsed = System.currentTimeMillis() - span.getStart().getTime();
                final CharSequence timerLabel = Convert.DURATION_CONVERTER_HH_MM_SS.convertBack(timeElapsed, null);
                timerTv.setVisibility(View.VISIBLE);
                timerTv.setText(timerLabel);
                timerButton.setIconResource(icons[1]);

                // The bar fills once per minute: on a whole minute it snaps to 0, otherwise it
                // animates over one second toward the next second's position. For 30500 ms the
                // cast and division give 30 s, so the target is 31 * 10000 / 60 = 5166.
                if ((timeElapsed / 1000) % 60 == 0) {
                    progressBar.setProgress(0);
                } else {
                    ObjectAnimator.ofInt(progressBar, "progress", ((int)timeElapsed/1000+1)%60 * 10000 / 60)
                            .setDuration(1000)
                            .start();
                }
            } else {
                timerTv.setVisibility(View.INVISIBLE);
                timerButton.setIconResource(icons[0]);
                progressBar.setProgress(0);
            }
        } else {
            timerTv.setVisibility(View.INVISIBLE);
            timerButton.setIconResource(icons[2]);
            progressBar.setProgress(0);
        }
    }

    /**
     * Shows or hides a timer tile's button, card label and time text, and updates icon and
     * progress. Visibility is decided first from the cached flags and settings; then the running
     * item drives icon, text and progress.
     */
    private void refreshTimer(View tile, BaseItem timerDisplayItem, String tileId, DisplayManager displayManager,
                              IconButton timerButton, View label) {
        boolean showTimer = false;
        int[] icons = new int[]{DisplayManager.TimerIcons.PLAY, DisplayManager.TimerIcons.PLAYING};
        // A tile with no running timer but a set period starts out hidden; the tile rules below
        // only OR further reasons into this, so they can never unhide it.
        boolean shouldHide = ((displayManager.getTimerItem() == null) && displayManager.isPeriodSet());
        switch (tileId) {
            case AbaCliKTileProvider.ID_TIMESHEETS:
                // The timesheet timer is hidden when the stored timesheet flag is off or the
                // timesheet timer is blocked.
                showTimer = showTimesheet;
                shouldHide |= !showTimer;
                icons = new int[]{DisplayManager.TimerIcons.PLAY, DisplayManager.TimerIcons.PLAYING};
                shouldHide |= isTimesheetTimerBlocked;
                break;
            case AbaCliKTileProvider.ID_INOUT:
                // Scanner mode uses the in/out icon for both states and always counts as shown;
                // otherwise the stored in/out timer flag decides.
                if(showScanner) {
                    icons = new int[]{R.drawable.ic_in_out, R.drawable.ic_in_out};
                    showTimer = true;
                } else {
                    showTimer = showInOutTimer;
                    icons = new int[]{DisplayManager.TimerIcons.PLAY, DisplayManager.TimerIcons.PLAYING};
                }

                // A READONLY in/out projection setting hides the control; while abacusSettings is
                // still null this rule does not apply.
                shouldHide |= (abacusSettings != null && abacusSettings.getProjInOut(null) == AbacusSettings.ProjInOut.READONLY);

                shouldHide |= isInOutTimerBlocked;
                break;
        }

        final ProgressBar progressBar;
        // Hiding also hides the time text. For other tile ids showTimer stays false, so only the
        // initial period rule can change anything.
        if (shouldHide) {
            timerButton.setVisibility(View.GONE);
            label.setVisibility(View.GONE);
            TextView tv = tile.findViewById(R.id.tileButtonLabel);
            tv.setVisibility(View.GONE);
        } else if (showTimer) {
            final TextView timerTV = tile.findViewById(R.id.tileButtonLabel);
            timerTV.setVisibility(View.VISIBLE);
            label.setVisibility(View.VISIBLE);
            timerButton.setVisibility(View.VISIBLE);

            progressBar = tile.findViewById(R.id.progressBar);

            // Without a running item the text is set to the start label and then hidden, the icon
            // shows play and the bar resets.
            if (timerDisplayItem == null) {
                timerButton.setIconResource(icons[0]);
                timerTV.setText(R.string.label_timer_start);
                timerTV.setVisibility(View.GONE);
                progressBar.setProgress(0);
            } else {
                timerButton.setIconResource(icons[1]);
                // Elapsed time is derived from the running item's timestamp and shown through the
                // in/out formatter for both tiles.
                final int timeElapsed = DisplayManager.getTimeElapsed(timerDisplayItem.getTimestamp());
                timerTV.setText(InOutManager.Companion.formatTimer(timeElapsed));

                // The progress animation runs only with the play and playing icons, not in scanner
                // mode, where the in/out icon is set again instead. For timeElapsed 45 the target
                // is 46 % 60 * 10000 / 60 = 7666; at 60 the bar resets to 0.
                if (icons[0] != R.drawable.ic_in_out && icons[1] != R.drawable.ic_in_out) {
                    if (progressBar != null) {
                        if (timeElapsed % 60 == 0) {
                            progressBar.setProgress(0);
                        } else {
                            ObjectAnimator.ofInt(progressBar, "progress", (timeElapsed+1) % 60 * 10000 / 60)
                                    .setDuration(1000)
                                    .start();
                        }
                    }
                } else
                    timerButton.setIconResource(icons[1]);

            }
        }
    }

    /**
     * Tells whether the current account can scan in/out: it needs at least one enabled,
     * non-deleted ENTRY trigger and one such EXIT trigger. Zones are reached through barcode
     * triggers, but once a zone passes the account check, every trigger of that zone counts,
     * barcode or not. With no barcode triggers the result is false.
     */
    private boolean accountHasValidTriggers() {
        Long currentAccountID = accountManager.getCurrentAccountId();

        final int ENTRY_INDEX = 0;
        final int EXIT_INDEX = 1;
        // Flags for entry and exit found; both must end true, so a zone holding only an ENTRY
        // trigger gives false.
        boolean[] triggers = {false, false};

        java.util.Collection<ZoneTrigger> triggerList = zoneTriggerManager.findAllBarcode();

        for (ZoneTrigger trigger : triggerList) {
            Zone zone = trigger.getZone();

            if (zone.getAccountId() == currentAccountID) {
                for (ZoneTrigger iTrigger: zone.getTriggers())
                    if (!iTrigger.getDeleted() && iTrigger.getEnabled())
                        if (iTrigger.getActionEnum() == ZoneTrigger.Action.ENTRY) {
                            triggers[ENTRY_INDEX] = true;
                        } else if (iTrigger.getActionEnum() == ZoneTrigger.Action.EXIT) {
                            triggers[EXIT_INDEX] = true;
                        }
            }
        }

        return triggers[ENTRY_INDEX] && triggers[EXIT_INDEX];
    }
}
