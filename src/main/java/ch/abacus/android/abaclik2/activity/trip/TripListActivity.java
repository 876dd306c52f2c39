/*
 * Shows the trips of one account in a list that switches between a pending and a completed view,
 * both chosen by bits in the inherited list mode. makeIntent stores the account id, the pending
 * bit and the theme in the intent. onCreate reads the account back and sets up the header icons,
 * the add button and a TripListAdapter whose listener routes taps by trip status. Each load goes
 * through createLoader, which turns the set filter bits into predicates over the account's trips
 * that match the search text. Synchronizing a trip validates and flags it and its items, refreshes
 * the local list, then starts a remote trip sync for every stored account.
 */
package ch.abacus.android.abaclik2.activity.trip;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncAdapterLoader;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Trip;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.sync.AbacusSyncTask;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik2.util.TripActionUtils;
import ch.abacus.android.abaclik2.util.TripFilter;
import ch.abacus.android.abaclik2.widget.RecyclerView;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.libs.helpers.FabHider;
import ch.abacus.android.abaclik3.libs.ui.AbaNotification;
import ch.abacus.android.abaclik3.libs.ui.AlertDialogHelper;
import ch.abacus.android.lib.util.concurrent.Task;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.lib.util.message.MessageCallback;
import ch.abacus.android.message.LogMessage;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;

import io.zerocopy.json.validator.SchemaViolation;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.koin.java.KoinJavaComponent;

public class TripListActivity extends ListActivity<Trip> {

    static final String TAG = TripListActivity.class.getName();
    /**
     * Key of the long extra carrying the account id; it is built from TAG so the key stays
     * specific to this class.
     */
    protected final static String EXTRA_ACCOUNT_ID = TAG + ":accountId";
    /**
     * Parallel to filterModes: index 0 is the pending view and index 1 the completed view, and the
     * tabs are created in this order.
     */
    private final int[] filterLabels = {R.string.trip_filter_pending, R.string.trip_filter_completed};
    private final int[] filterModes = {MODE_FILTER_PENDING, MODE_FILTER_COMPLETED};
    ImageView feedListIcon;
    ImageView reportListIcon;
    TextView activeListViewTitle;
    /**
     * Starts as black and is replaced by the trips colour in onCreate before any tint reads it.
     */
    private int primaryColor = R.color.black;
    private long accountId;
    /**
     * 32 * 1024 is 32768 (bit 15) and 64 * 1024 is 65536 (bit 16), so each filter is a single
     * distinct bit that modeBitsSet can test on its own.
     */
    public static final int MODE_FILTER_PENDING = 32 * 1024;
    public static final int MODE_FILTER_COMPLETED = 64 * 1024;
    /**
     * Mask of both filter bits (98304), which switchModeBits receives together with the one bit to
     * set.
     */
    public static final int MODES_FILTER = MODE_FILTER_PENDING | MODE_FILTER_COMPLETED;
    private TripListAdapter tripListAdapter;
    /**
     * Resolved from Koin when the activity is constructed, then shared with the adapter in
     * onCreate.
     */
    TripActionUtils tripActionUtils = KoinJavaComponent.<TripActionUtils>get(TripActionUtils.class);
    private CardView headerView;
    private FloatingActionButton fab;
    private AbaCliKAccount account;
    public TripManager tripManager = KoinJavaComponent.<TripManager>get(TripManager.class);
    public AbaCliKAccountManager accountManager = KoinJavaComponent.<AbaCliKAccountManager>get(AbaCliKAccountManager.class);

    @Override
    protected Task<Boolean> createRemoteRefreshTask(boolean showProgress) {
        // Maps every stored account to its system account; a lookup failure is logged and mapped
        // to null, and the notNull filter then drops that account so it gets no sync request.
        FluentIterable<Account> systemAccounts = FluentIterable
                .from(accountManager.loadAll())
                .transform(new Function<AbaCliKAccount, Account>() {
                    @Override
                    public @Nullable Account apply(@Nullable AbaCliKAccount abaCliKAccount) {
                        try {
                            return accountManager.getSystemAccount(abaCliKAccount);
                        } catch (AccountNotFoundException e) {
                            AbaLog.Companion.wtf(TAG, e);
                            return null;
                        }
                    }
                })
                .filter(Predicates.notNull());
        // Each remaining system account gets one request limited to trip syncing.
        FluentIterable<SyncRequest> defaultSyncRequests = systemAccounts.transform(new Function<Account, SyncRequest>() {
            @Override
            public SyncRequest apply(Account systemAccount) {
                if (systemAccount == null) {
                    throw new IllegalArgumentException();
                }
                SyncRequest syncRequest = new SyncRequest(systemAccount);
                syncRequest.syncTrips();
                return syncRequest;
            }
        });

        // FluentIterable views are lazy, so the account lookups and request creation run here,
        // once, giving the task a fixed list; with no stored accounts the list is empty.
        List<SyncRequest> syncRequests = defaultSyncRequests.toList();
        return new AbacusSyncTask(this, syncRequests);
    }

    /**
     * Returns true only when validation passed, every item was flagged without error and the trip
     * itself was flagged; every false path has already shown a message to the user.
     */
    private boolean doFlag(final Trip trip) {
        List<SchemaViolation> validationErrors = tripManager.validate(this, trip);

        if (!validationErrors.isEmpty()) {
            // Callback for the validation message; its single Show action opens the trip for
            // editing so the user can correct the reported errors.
            MessageCallback onShowTrip = new MessageCallback() {
                @Override
                public void onShown() {
                }

                @Override
                public CharSequence getActionLabel(Context context, int actionId) {
                    return context.getString(actionId);
                }

                @Override
                public int[] getActions() {
                    return new int[]{R.string.action_show};
                }

                @Override
                public boolean onActionClicked(final Activity activity, int actionId) {
                    Intent intent = TripDetailsActivity.makeEditIntent(activity, trip);
                    startActivity(intent);
                    return true;
                }

                @Override
                public void onDismissed() {

                }
            };
            showValidationMessage(this, trip != null ? trip.getAccountId() : null, validationErrors, onShowTrip);
            return false;
        } else {
            // Items are flagged before the trip; if any item fails, for example 2 of 5, the count
            // is shown and the trip is left unflagged.
            List<Long> itemIdsForFlagging = tripManager.getItemIdsForFlagging(trip);
            int errorCount = itemManager.flagItems(this, itemIdsForFlagging);
            if (errorCount > 0) {
                newMessage()
                        .withLevel(LogMessage.Level.ERROR)
                        .withTitle(R.string.error_title_cannot_flag)
                        .withMessage(getString(R.string.validation_error_some_items_failed_validation, errorCount, itemIdsForFlagging.size()))
                        .show();
                return false;
            }
            tripManager.flag(trip);
            return true;
        }
    }

    /**
     * Reverse of the flag step: items are unflagged first, then the trip, and no error count is
     * checked.
     */
    private void doUnflag(Trip trip) {
        List<Long> itemIdsForUnflagging = tripManager.getItemIdsForUnflagging(trip);
        itemManager.unflagItems(this, itemIdsForUnflagging);
        tripManager.unflag(trip);
    }


    /**
     * Creates an intent to start a list of trips based on the specified account
     *
     * @param callerActivity caller activity
     * @param accountId      account to get the trips from
     * @return new intent possessing all information to start the trip item list by account
     */
    public static Intent makeIntent(Context callerActivity, long accountId) {
        Intent intent = new Intent(callerActivity, TripListActivity.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        // list mode flags, including MODE_FILTER_PENDING
        intent.putExtra(EXTRA_MODE, DEFAULT_BROWSE_MODE | MODE_FILTER_PENDING);
        // Theme passed through ActivityUtils so the screen uses the trips section style.
        intent.putExtra(ActivityUtils.EXTRA_THEME, R.style.activityTheme_section_trips);
        return intent;
    }

    @Override
    protected void onAddNewItem(String query) {
        // Creates a new trip for this account; the query argument is not used here, and the add
        // button passes an empty string.
        Intent intent = TripDetailsActivity.makeCreateIntent(this, accountId, null, false);
        startActivity(intent, null);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to -1 when the extra is missing, and that value is then passed to loadById.
        accountId = getIntent().getLongExtra(EXTRA_ACCOUNT_ID, -1);
        account = accountManager.loadById(accountId);
        headerView = findViewById(R.id.headerView);
        headerView.setVisibility(View.VISIBLE);
        // Must be set before the add-button and feed-icon tints below, since both read it.
        primaryColor = R.color.primary_trips;
        activeListViewTitle = findViewById(R.id.activeListViewTitle);

        fab = findViewById(R.id.fab);
        fab.setVisibility(View.VISIBLE);
        fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(primaryColor)));
        ImageViewCompat.setImageTintList(fab, ColorStateList.valueOf(getResources().getColor(R.color.white)));

        fab.setOnClickListener(view -> onAddNewItem(""));

        RecyclerView contentList = findViewById(R.id.content_list);
        // Links the add button to the content list through FabHider.
        new FabHider(this, fab, contentList).addHideFabListener();
        feedListIcon = findViewById(R.id.feedListIcon);
        feedListIcon.setOnClickListener(view -> showFeedList());
        ImageViewCompat.setImageTintList(feedListIcon, ColorStateList.valueOf(ContextCompat.getColor(this, primaryColor)));
        reportListIcon = findViewById(R.id.reportListIcon);
        reportListIcon.setOnClickListener(view -> showReportList());
        TripListAdapter.ItemListener tripListener = new TripListAdapter.ItemListener() {
            @Override
            public void onFlag(Trip trip) {

            }

            @Override
            public void onUnflag(Trip trip) {

            }

            @Override
            public void onEdit(View view, Trip trip) {
                onEditItem(view, trip);
            }

            @Override
            public void onClick(View view, Trip trip) {


                // Only trips in status NONE open for editing; rejected and pending-approval trips
                // only show a notification, and the remaining statuses fall to the default branch
                // and do nothing.
                switch (trip.getStatusEnum()) {
                    case NONE:
                        Intent intent = TripDetailsActivity.makeEditIntent(TripListActivity.this, trip);
                        startActivity(intent);
                        break;

                    case REJECTED:
                        AbaNotification.showNotificationError(TripListActivity.this, R.string.error_message_trip_rejected);
                        break;
                    case APPROVAL_PENDING:
                        AbaNotification.showNotification(TripListActivity.this, R.string.error_message_trip_not_approved);
                        break;
                    case APPROVED:
                    case CLOSING:
                    case CLOSED:
                        // Approved, closing and closed trips open their item list together with
                        // the actions TripActionUtils returns for the trip.
                        Intent buyIntent = TripItemListActivity.makeIntent(TripListActivity.this, trip, tripActionUtils.getActions(trip));
                        startActivity(buyIntent);
                        break;
                    default:
                        break;

                }


            }

            @Override
            public void onSynchronize(Trip trip) {
                // Stops when doFlag fails, since it has already shown why; otherwise the local
                // list is refreshed before the remote sync starts.
                if (!doFlag(trip)) {
                    return;
                }
                refresh();
                refreshRemoteData(true, true);
            }

            @Override
            public void onMail(Trip trip) {

            }

            @Override
            public void onDelete(final Trip trip) {
                onDeleteItem(trip);
            }

        };
        tripListAdapter = new TripListAdapter(this, accountManager, tripManager, tripListener, tripActionUtils);

        // Clears any existing tabs so the menu holds exactly one tab per entry of filterLabels, in
        // that order.
        menuLayout.removeAllTabs();
        for (int labelId : filterLabels) {
            TabLayout.Tab tab = menuLayout.newTab();
            tab.setText(labelId);
            menuLayout.addTab(tab);
        }
        // Runs last, after the adapter and its listener are built.
        setListContent(tripListAdapter, null);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Looks up this account's trips in status NONE, passing a false flag; at least one match
        // triggers a remote refresh each time the screen resumes.
        List<Trip> trips = tripManager.findByAccountAndStatus(accountId, Optional.of(Boolean.FALSE),
                Trip.Status.NONE);
        if (!trips.isEmpty()) {
            refreshRemoteData(true, true);
        }

    }


    private void updateMenu() {
    }


    /**
     * Switches to the pending view by replacing both filter bits with the pending bit, shows the
     * add button again and marks the feed icon active in the primary colour while the report icon
     * turns black.
     */
    private void showFeedList() {
        fab.animate().alpha(1);
        switchModeBits(MODES_FILTER, filterModes[0]);
        activeListViewTitle.setText(getString(R.string.item_filter_pending));
        feedListIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_feed_active));
        reportListIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_reported_items));
        ImageViewCompat.setImageTintList(feedListIcon, ColorStateList.valueOf(ContextCompat.getColor(this, primaryColor)));
        ImageViewCompat.setImageTintList(reportListIcon, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.black)));
    }

    private void showReportList() {
        switchModeBits(MODES_FILTER, filterModes[1]);
        // Only fades the add button to alpha 0; its visibility stays VISIBLE as set in onCreate.
        fab.animate().alpha(0);
        activeListViewTitle.setText(getString(R.string.item_filter_completed));
        feedListIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_feed));
        reportListIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_reported_items_active));
        ImageViewCompat.setImageTintList(reportListIcon, ColorStateList.valueOf(ContextCompat.getColor(this, primaryColor)));
        ImageViewCompat.setImageTintList(feedListIcon, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.black)));
    }

    @Override
    protected void onModeChanged() {
        // The reload follows the mode change, since createLoader reads the filter bits to pick its
        // predicates.
        super.onModeChanged();
        updateMenu();
        refresh();
    }

    @Override
    protected void onDeleteItem(final Trip item) {
        // Asks for confirmation first; the trip is deleted only when the question is confirmed.
        AlertDialogHelper.showQuestionDialog(
                this, getString(R.string.action_delete),
                getString(R.string.confirmation_delete_trip, item.getName()),
                new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        tripManager.delete(item.getId(), false);
                        // Refreshes after the delete so the removed trip leaves the list.
                        refresh();
                        return null;

                    }});
    }

    @Override
    protected void onEditItem(final View view, final Trip item) {
        startActivity(TripDetailsActivity.makeEditIntent(this, item));
    }

    @Override
    protected AsyncLoader<?> createLoader(final String searchQuery) {
        // Predicates are fixed from the current mode bits when the loader is created; a later mode
        // change needs a new loader.
        final Set<Predicate<Trip>> predicates = new HashSet<>();
        if (modeBitsSet(MODE_FILTER_PENDING)) {
            predicates.add(TripFilter.PENDING.predicate);
        }
        if (modeBitsSet(MODE_FILTER_COMPLETED)) {
            predicates.add(TripFilter.COMPLETE.predicate);
        }
        return new AsyncAdapterLoader<Trip>(listView, tripListAdapter) {
            @Override
            public List<Trip> load(TaskCallbacks callbacks) {
                // Trips are first narrowed by account and search pattern, then kept if any chosen
                // predicate matches; with neither filter bit set, Guava's or over an empty set is
                // always false and the list comes out empty.
                return FluentIterable.from(tripManager.findByAccountAndPattern(accountId, searchQuery))
                        .filter(Predicates.or(predicates)).toList();
            }
        };
    }
}
