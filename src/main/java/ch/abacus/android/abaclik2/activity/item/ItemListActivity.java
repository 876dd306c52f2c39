/*
 * Shows one filtered list of items, either as rows or as period sums, and lets the user add, edit,
 * delete, flag, sync and mail them. The ItemFilter from the launching intent is shared by every
 * step. The loaders read it, updateFilter rewrites its statuses from the mode bits, and addNew,
 * processUpload and the sync calls all use it. A mode change runs onModeChanged, which updates the
 * filter and refreshes. The refresh then asks createLoader for either a group loader or an item
 * loader, and that loader's result is put into the matching adapter. Sync callbacks, the sync
 * listener and the period dialog all end in refresh() or a mode switch.
 */
package ch.abacus.android.abaclik2.activity.item;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Optional;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.activity.item.tasks.MailReport;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.display.DisplayFab;
import ch.abacus.android.abaclik2.display.ReportSyncDialog.ReportSyncDialogLegacy;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.ZoneTriggerManager;
import ch.abacus.android.abaclik2.persistence.filter.Filter;
import ch.abacus.android.abaclik2.persistence.filter.Group;
import ch.abacus.android.abaclik2.sync.AbacusContentProvider;
import ch.abacus.android.abaclik2.sync.AbacusSyncListener;
import ch.abacus.android.abaclik2.sync.AbacusSyncService;
import ch.abacus.android.abaclik2.sync.AbacusSyncTask;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik2.util.ItemAction;
import ch.abacus.android.abaclik2.util.ItemActionUtils;
import ch.abacus.android.abaclik2.util.ItemSyncUtils;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.libs.helpers.FabHider;
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager;
import ch.abacus.android.abaclik3.libs.ui.AbaNotification;
import ch.abacus.android.abaclik3.modules.absences.AbsenceDetailsActivity;
import ch.abacus.android.abaclik3.modules.expenses.ExpensesDetailsActivity;
import ch.abacus.android.abaclik3.modules.expenses.ListPeriodFilterDialog;
import ch.abacus.android.abaclik3.utils.AnimationUtilsKt;
import ch.abacus.android.lib.annotation.OnActivityResult;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.overlay.OverlayView;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.lib.util.android.LazyCursorList;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.android.lib.util.concurrent.Task;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.lib.util.message.MessageCallback;
import ch.abacus.android.lib.viewmodel.Visitor;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.persistence.Order;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import io.zerocopy.json.validator.SchemaViolation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

/**
 * Item list screen built on ListActivity with Item rows; it also receives the chosen period label
 * from ListPeriodFilterDialog through onItemClick.
 */
public class ItemListActivity extends ListActivity<Item> implements
        ListPeriodFilterDialog.ItemClickListener {

    /**
     * Request codes for the details screen; onItemClosed is registered for both, so opening and
     * creating an item end the same way.
     */
    public static final int REQUEST_OPEN_ITEM = 1;
    public static final int REQUEST_CREATE_ITEM = 2;
    private static final String TAG = ItemListActivity.class.getName();
    /**
     * Intent key for the ItemFilter; it is prefixed with the class name so it stays apart from the
     * base class extras, and onCreate reads it back as a Parcelable.
     */
    public static final String EXTRA_FILTER = TAG + ":filter";
    /**
     * Shared Guava function that turns items into their ids, used with Collections2.transform to
     * pass every shown item to processUpload when nothing is selected.
     */
    public static final ItemToId ITEM_TO_ID = new ItemToId();
    /**
     * Mode bits share one int with the base class modes. The sum periods each own one bit of
     * MODES_SUM (0x10000 | 0x20000 | 0x40000 | 0x80000 = 0xF0000), and the two filter bits make up
     * MODES_FILTER (0x200000 | 0x400000 = 0x600000).
     */
    public static final int MODE_SUM = 0x00008000;
    public static final int MODE_SUM_DAILY = 0x00010000;
    public static final int MODE_SUM_WEEKLY = 0x00020000;
    public static final int MODE_SUM_MONTHLY = 0x00040000;
    public static final int MODE_SUM_YEARLY = 0x00080000;
    public static final int MODES_SUM = 0x000F0000;
    /**
     * Only declared here; no code in this class tests this bit.
     */
    public static final int MODE_SYNCHRONIZE = 0x00100000;
    public static final int MODE_FILTER_NOT_COMPLETED = 0x00200000;
    public static final int MODE_FILTER_COMPLETED = 0x00400000;
    public static final int MODES_FILTER = 0x00600000;

    // Header views
    ImageView reportListIcon;
    ImageView feedListIcon;
    CardView headerView;
    RelativeLayout filterView;
    TextView filterTextView;
    TextView activeListViewTitle;

    /**
     * The managers are fetched from Koin while the field is initialised, so they are ready before
     * onCreate builds the adapters that take them.
     */
    ItemActionUtils itemActionUtils = KoinJavaComponent.get(ItemActionUtils.class);
    public ItemManager itemManager = KoinJavaComponent.get(ItemManager.class);
    ItemSyncUtils itemSyncUtils = KoinJavaComponent.get(ItemSyncUtils.class);
    public AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
    MailReport mailReport = KoinJavaComponent.get(MailReport.class);
    ZoneTriggerManager zoneTriggerManager = KoinJavaComponent.get(ZoneTriggerManager.class);
    /**
     * Resolved only on the first getValue(), which happens in createRemoteRefreshTask for Ninja
     * accounts.
     */
    Lazy<RefreshDataManager> refreshDataManager = KoinJavaComponent.inject(RefreshDataManager.class);

    /**
     * Adapter for the flat list of items; createLoader puts it into the list unless a sum mode is
     * active.
     */
    private ItemListAdapter itemListAdapter;
    // Adapter for the grouped (daily, weekly, monthly) summary view
    private ItemSummaryListAdapter itemSummaryListAdapter;

    /**
     * The same Runnable instance is passed to startUIUpdates in onStart and to stopUIUpdates in
     * onStop, so the stop can match the start.
     */
    private Runnable listUIUpdate;
    /**
     * Group filter of the summaries on screen; it is set only when a summary result is applied and
     * stays null until then. The summary click listener combines it with the tapped Group.
     */
    private Filter filter;

    /**
     * Callback objects built once in onCreate and handed to itemSyncUtils for single-item flagging
     * and for batch syncing.
     */
    private ItemSyncUtils.SyncCallbacks itemSyncCallbacks;
    private ItemSyncUtils.SyncBatchCallbacks itemSyncBatchCallbacks;

    /**
     * Registered in onStart and removed in onStop, so sync events refresh the list only while the
     * screen is started.
     */
    private AbacusSyncListener syncListener;

    private FloatingActionButton fab;

    /**
     * Created lazily on the first eligible onResume and dropped again by a later onResume.
     */
    private OverlayView helpOverlayView;

    /**
     * Filter read from the intent. updateFilter changes its statuses in place when the mode
     * changes, and createLoader, addNew, processUpload and the sync calls all read it.
     */
    private ItemFilter itemFilter;


    /**
     * Parallel to filterModes: index 0 is the pending list shown by showFeedList, index 1 the
     * completed list shown by showReportList.
     */
    private final int[] filterLabels = new int[]{R.string.item_filter_pending, R.string.item_filter_completed};
    private final int[] filterModes = new int[]{MODE_FILTER_NOT_COMPLETED, MODE_FILTER_COMPLETED};

    /**
     * Parallel to sumModes; onItemClick compares the dialog title with these labels to pick the
     * period bit at the same index.
     */
    private final int[] sumLabels = new int[]{R.string.report_filter_daily, R.string.report_filter_weekly, R.string.report_filter_monthly};
    private final int[] sumModes = new int[]{MODE_SUM_DAILY, MODE_SUM_WEEKLY, MODE_SUM_MONTHLY};

    /**
     * Milliseconds to wait after a successful sync before the follow-up refresh, so 8000 is eight
     * seconds.
     */
    private static final int REMOTE_REFRESH_DELAY = 8000;


    /**
     * Stays black unless onCreate finds an activity or document filter. It then tints the adapter
     * rows, the add button, the header icons and the period dialog.
     */
    int primaryColor = R.color.black;
    int primaryColorSelector = R.color.black;


    @SuppressWarnings("checkstyle:ParameterName")
    private static ItemFilter makeFilter(@NonNull Item _item) {
        ItemFilter itemFilter = ItemFilter.inboxWithType(_item.getTypeEnum(), Order.DESC, false, true);
        if (_item.getAccountId() != null) {
            itemFilter.inAccount(_item.getAccountId());
        }
        return itemFilter;
    }

    /**
     * Needs a non-null item; apply returns whatever id the item holds, including null.
     */
    private static class ItemToId implements Function<Item, Long> {
        @Override
        public Long apply(final Item item) {
            return item.getId();
        }
    }

    @StringRes
    @SuppressWarnings("checkstyle:ParameterName")
    private static int makeTitle(@NonNull Item _item) {
        switch (_item.getTypeEnum()) {
            case IN_OUT:
                return R.string.tile_presence;
            case EXPENSE:
                return R.string.tile_expenses;
            case ACTIVITY:
                return R.string.tile_activities;
            case DEEPBOX:
                return R.string.tile_deepbox;
            default:
                throw new AssertionError();
        }
    }

    /**
     * Packs the mode bits, title and filter into the intent. The theme is picked from
     * ItemFilter.getSingleTypeOrNull, so it depends on the filter's types.
     */
    public static Intent createIntent(
            @NonNull Context _context,
            int _mode,
            @Nullable Serializable _title,
            @NonNull ItemFilter _itemFilter) {
        Intent result = new Intent(_context, ItemListActivity.class);

        result.putExtra(ListActivity.EXTRA_MODE, _mode);
        result.putExtra(AbaCliKActivity.EXTRA_TITLE, _title);
        result.putExtra(EXTRA_FILTER, _itemFilter);
        result.putExtra(ActivityUtils.EXTRA_THEME, ActivityUtils.pickTheme(
                ItemFilter.getSingleTypeOrNull(_itemFilter)));

        return result;
    }

    public static Intent createFilterListIntent(
            @NonNull Context _context,
            @Nullable Serializable _title,
            @NonNull ItemFilter _itemFilter) {
        // Opens on pending items with the sum bit, in read-only browsing plus MODE_EDIT.
        return createIntent(_context, MODE_FILTER_NOT_COMPLETED | MODE_SUM | DEFAULT_BROWSE_MODE_READONLY | MODE_EDIT, _title, _itemFilter);
    }

    public static Intent createTileIntent(
            @NonNull Context _context,
            @Nullable Serializable _title,
            @NonNull ItemFilter _itemFilter) {
        // Same starting filter and sum bit as createFilterListIntent, but with the default browse
        // mode.
        return createIntent(_context, MODE_FILTER_NOT_COMPLETED | MODE_SUM | DEFAULT_BROWSE_MODE, _title, _itemFilter);
    }

    public static Intent createTileIntent(
            @NonNull Context _context,
            @NonNull Item _item) {
        // Title and filter both come from the item, as in makeTitle and makeFilter.
        return createTileIntent(_context, makeTitle(_item), makeFilter(_item));
    }

    @Override
    public void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);

        Bundle extra = getIntent().getExtras();
        itemFilter = extra.getParcelable(EXTRA_FILTER);
        // A missing filter extra falls back to an empty ItemFilter, which has no types, so the add
        // button and the filter header are not set up.
        if (itemFilter == null) {
            itemFilter = new ItemFilter();
        }

        headerView = findViewById(R.id.headerView);

        // Pick the header colors matching the filtered item type
        if (itemFilter.getTypes() != null) {
            Item.Type itemFilterType = itemFilter.getTypes()[0];
            if (itemFilterType == Item.Type.ACTIVITY) {
                primaryColor = R.color.primary_activities;
                primaryColorSelector = R.color.primary_activities_trans;
                headerView.setVisibility(View.VISIBLE);
            } else if (itemFilterType == Item.Type.DEEPBOX) {
                primaryColor = R.color.primary_documents;
                primaryColorSelector = R.color.primary_documents_trans;
                headerView.setVisibility(View.VISIBLE);
            }
        }

        // primaryColor has to be final before this point, because the adapter gets it here and
        // later color changes don't reach it.
        itemListAdapter = new ItemListAdapter(this, accountManager, itemManager, itemActionUtils, primaryColor);

        itemSummaryListAdapter = new ItemSummaryListAdapter(this, itemManager);

        itemSyncCallbacks = new ItemSyncUtils.SyncCallbacks() {
            // Captured now because the delayed follow-up may run after the activity has stopped,
            // and it then needs a context for requestSync.
            final Context applicationContext = getApplicationContext();

            @Override
            public void execute(List<SyncRequest> _syncRequests, List<SyncRequest> _followUpSyncRequests) {
                // refresh() runs after every finish, successful or not. The follow-up is scheduled
                // only when the result is true and follow-up requests exist.
                scheduleAsyncTask(TaskManager.LifecycleScope.NONE,
                        new AbacusSyncTask(ItemListActivity.this, _syncRequests),
                        new AbstractExecutionListener<Boolean>() {
                            @Override
                            public void onExecutionFinished(Boolean result) {
                                if (result != null && result && _followUpSyncRequests != null) {
                                    // Delayed follow-up refresh after the sync
                                    taskManager.getHandler().postDelayed(() -> {
                                        if (ItemListActivity.this.isStarted()) {
                                            refreshRemoteData(false, false);
                                        } else {
                                            accountManager.requestSync(applicationContext, _followUpSyncRequests);
                                        }
                                    }, REMOTE_REFRESH_DELAY);
                                }
                                refresh();
                            }
                        }, null);
            }

            // A flagged item changes status, so the list is reloaded to move it to the right
            // status filter.
            public void onItemFlagged() {
                refresh();
            }

            @Override
            public void onItemLocked() {
                newMessage().withLevel(LogMessage.Level.ERROR)
                        .withTitle(R.string.error_title_cannot_modify)
                        .withMessage(R.string.error_message_item_locked_by_background_operation)
                        .show();
            }

            // The adapter is refreshed before the message appears, so the row shows the item as it
            // is now while the violations are listed.
            public void onValidationFailed(Item _item, Collection<SchemaViolation> _violations) {

                itemListAdapter.refresh();

                showValidationMessage(ItemListActivity.this,
                        _item.getAccountId(),
                        getResources().getString(R.string.error_title_cannot_flag),
                        _violations,
                        new MessageCallback() {
                            // Offers one action; onActionClicked opens the item's edit screen for
                            // it and returns false for any other label.
                            public int[] getActions() {
                                return new int[]{R.string.action_show};
                            }

                            public CharSequence getActionLabel(Context _context, @StringRes int _label) {
                                return _context.getString(_label);
                            }

                            public boolean onActionClicked(Activity _activity, @StringRes int _label) {
                                switch (_label) {
                                    case R.string.action_show:
                                        _activity.startActivity(ItemDetailsActivity.createEditIntent(_activity, _item, null));
                                        return true;
                                    default:
                                        return false;
                                }
                            }

                            @Override
                            public void onShown() {
                                // Ignore.
                            }

                            @Override
                            public void onDismissed() {
                                // Ignore.
                            }
                        });
            }
        };

        // Batch variant. The sync runs as a job with a progress notification, and the list is
        // refreshed on failure as well as on success.
        itemSyncBatchCallbacks = new ItemSyncUtils.SyncBatchCallbacks() {
            final Context applicationContext = getApplicationContext();

            @Override
            public void execute(List<SyncRequest> _syncRequests, List<SyncRequest> _followUpSyncRequests) {
                 newJob(new AbacusSyncTask(ItemListActivity.this, _syncRequests))
                        .inScope(TaskManager.LifecycleScope.NONE)
                        .withNotification(true)
                        .withTitle(R.string.progress_synchronizing_items)
                        .notify(new AbstractExecutionListener<Boolean>() {
                            @Override
                            public void onExecutionFailed(Throwable _throwable) {
                                super.onExecutionFailed(_throwable);
                                refresh();
                            }
                            @Override
                            public void onExecutionFinished(Boolean _result) {
                                super.onExecutionFinished(_result);
                                // Unlike the single-item callback, this checks only for a true
                                // result before scheduling the delayed follow-up.
                                if (_result != null && _result) {
                                    // Delayed follow-up refresh after the sync
                                    taskManager.getHandler().postDelayed(() -> {
                                        if (ItemListActivity.this.isStarted()) {
                                            refreshRemoteData(false, false);
                                        } else {
                                            accountManager.requestSync(applicationContext, _followUpSyncRequests);
                                        }
                                    }, REMOTE_REFRESH_DELAY);
                                }
                                refresh();
                            }
                        }).schedule();
            }

            @Override
            public void onItemBatchFlagged() {
                refresh();
            }

        };

        // Row events are forwarded to the activity. Every change made here ends in refresh() so
        // the list reloads from the manager.
        itemListAdapter.setActionListener(new ItemListAdapter.ActionListener() {
            @Override
            public void onClick(View v, Item item) {  ItemListActivity.this.itemClicked(v, item); }

            @Override
            public void onLongClick(View v, Item item) { ItemListActivity.this.itemLongClicked(v, item);
            }

            @Override
            public void onEdit(View v, Item item) {
                ItemListActivity.this.onEditItem(v, item);
            }

            @Override
            public void onDelete(View v, Item item) {
                // Locked items are refused with an error message; the lock is checked before any
                // change, as it is for undelete, purge and unflag.
                if(itemManager.isLocked(item)) {
                    newMessage().withLevel(LogMessage.Level.ERROR)
                                        .withTitle(R.string.error_title_cannot_modify)
                                        .withMessage(R.string.error_message_item_locked_by_background_operation)
                                        .show();
                } else {
                    // Closed Ninja activities cannot be deleted
                    AbaCliKAccount account = accountManager.getCurrentAccount();
                    // A closed item under an AbaNinja account is not deleted; a notification is
                    // shown on the row view instead.
                    if (account != null && account.getTypeEnum() == AbaCliKAccount.Type.ABANINJA && item.getIsClosed()) {
                        AbaNotification.showNotification(v, R.string.validation_ninja_closed);
                    } else {
                        itemManager.delete(item);
                        refresh();
                    }
                }
            }

            @Override
            public void onUndelete(View v, Item item) {
                if (itemManager.isLocked(item)) {
                    newMessage().withLevel(LogMessage.Level.ERROR)
                            .withTitle(R.string.error_title_cannot_modify)
                            .withMessage(R.string.error_message_item_locked_by_background_operation)
                            .show();
                } else {
                    itemManager.undelete(item);
                    refresh();
                }
            }

            @Override
            public void onPurge(View v, Item item) {
                if (itemManager.isLocked(item)) {
                    newMessage().withLevel(LogMessage.Level.ERROR)
                            .withTitle(R.string.error_title_cannot_modify)
                            .withMessage(R.string.error_message_item_locked_by_background_operation)
                            .show();
                } else {
                    itemManager.purge(item);
                    refresh();
                }
            }

            @Override
            public void onFlag(View v, Item item) {
                // Flagging goes through itemSyncUtils with itemSyncCallbacks, so the result comes
                // back through onItemFlagged, onItemLocked or onValidationFailed.
                itemSyncUtils.sync(ItemListActivity.this, itemSyncCallbacks, item, itemFilter, 0);
            }

            @Override
            public void onUnflag(View v, Item item) {
                if (itemManager.isLocked(item)) {
                    newMessage().withLevel(LogMessage.Level.ERROR)
                            .withTitle(R.string.error_title_cannot_modify)
                            .withMessage(R.string.error_message_item_locked_by_background_operation)
                            .show();
                } else {
                    // Unflagging only sets the status back to CREATED and saves it locally; no
                    // sync request is made.
                    item.setStatusEnum(Item.Status.CREATED);
                    itemManager.update(item);
                    refresh();
                }
            }

            @Override
            public void onSync(View v, Item item) {
                // Sync passes SYNC as the default action, while mail passes none, so processUpload
                // decides between the chooser and mail.
                processUpload(Collections.singletonList(item.getId()), ReportSyncDialogLegacy.TYPE.SYNC);
            }

            @Override
            public void onSendMail(View v, Item item) {
                processUpload(Collections.singletonList(item.getId()));
            }

            @Override
            public void onSelectionChanged() {
                updateActions();
            }
        });


        ItemSummaryListAdapter.ActionListener summaryActionListener = new ItemSummaryListAdapter.ActionListener() {
            @Override
            public void onClick(Group _group) {
                // The tapped group is narrowed from the filter of the summaries on screen. Types,
                // order and business are copied from this screen's filter, and deleted items are
                // left out.
                ItemFilter itemFilter = new ItemFilter().inGroup(filter, _group);

                itemFilter.withTypes(ItemListActivity.this.itemFilter.getTypes());
                itemFilter.setOrder(ItemListActivity.this.itemFilter.getOrder());
                itemFilter.withBusiness(ItemListActivity.this.itemFilter.getBusiness());
                itemFilter.withDeleted(false);

                // Clearing the sum bits makes the new screen list the group's items as rows. For
                // example, a monthly mode with 0x40000 set loses that bit, and the other bits are
                // kept.
                startActivity(createIntent(ItemListActivity.this, getMode() & ~MODES_SUM, getTitle().toString(), itemFilter));
            }
        };

        itemSummaryListAdapter.setActionListener(summaryActionListener);


        // Refreshes the list once a sync has finished
        syncListener = new AbacusSyncListener(new Handler(),null) {

            protected void onSyncSucceeded(String authority, boolean initiated, Uri requestUri) {
                onSyncEnded(requestUri);
            }

            protected void onSyncFailed(String authority, boolean initiated, Uri requestUri) {
                onSyncEnded(requestUri);
            }

            protected void onSyncStarted(String authority, boolean initiated, Uri requestUri) {
                // Ignore
            }

            // Refreshes only when the finished sync's request uri resolves to an account. Success
            // and failure are treated alike, and start events are ignored.
            private void onSyncEnded(Uri requestUri) {
                // The request uri is the account on which the sync operation was performed on
                if (AbacusContentProvider.getRequestUriAccount(requestUri) != null) {
                    refresh();
                }
            }

        };

        // The item to highlight comes from the extras and may be null; onStart scrolls to it.
        itemListAdapter.setActivatedItemId((Long) extra.getSerializable(EXTRA_ACTIVATED_ITEM));

        listUIUpdate = new Runnable() {
            public void run() { }
        };

        // The add button, the filter header and the scroll hiding are set up only when the filter
        // names types, since addNew needs a type context to create an item.
        if (itemFilter.getTypes() != null) {
            fab = findViewById(R.id.fab);
            fab.setVisibility(View.VISIBLE);

            fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(primaryColor)));

            ImageViewCompat.setImageTintList(fab, ColorStateList.valueOf(getResources().getColor(R.color.white)));

            fab.setOnClickListener((View v) -> { addNew(false);});

            FabHider fabHider = new FabHider(this, fab, listView);
            fabHider.addHideFabListener();

            filterView = findViewById(R.id.filterView);
            activeListViewTitle = findViewById(R.id.activeListViewTitle);

            filterTextView = findViewById(R.id.filterTextView);
            filterTextView.setOnClickListener(view -> handleDateFilterClick());
            feedListIcon = findViewById(R.id.feedListIcon);
            feedListIcon.setOnClickListener(view -> showFeedList());
            ImageViewCompat.setImageTintList(feedListIcon, ColorStateList.valueOf(ContextCompat.getColor(this, primaryColor)));
            reportListIcon = findViewById(R.id.reportListIcon);
            reportListIcon.setOnClickListener(view -> showReportList());
            // A list started on its completed items (a month of the sums) shows them as a tap on the icon does.
            if ((getInitialMode() & MODE_FILTER_COMPLETED) != 0) showReportList();

            // Show the add button only while the list is scrolled to the top
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // Running total of vertical scroll since the listener was attached. For example,
                // 120 down then 120 up brings it back to 0, and the button shows again.
                int scrollDy = 0;

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    scrollDy += dy;
                    if (scrollDy <= 0 && fab.getVisibility() != View.VISIBLE) {
                        fab.setVisibility(View.VISIBLE);
                    } else if (scrollDy > 0 && fab.getVisibility() == View.VISIBLE) {
                        fab.setVisibility(View.GONE);
                    }
                }
            });

        }

        // Tint the navigation icon white on a colored toolbar
        Toolbar toolbar = this.toolbar;
        // The back arrow is tinted white when the toolbar's background color is not white, so it
        // stays visible on a colored bar.
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_action_back);
            if (toolbar.getBackground() != null && ((ColorDrawable)toolbar.getBackground()).getColor() != ContextCompat.getColor(this, R.color.white)) {
                toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
        }

    }

    /**
     * Switches to the pending items, collapses the period row and shows the add button again. The
     * feed icon is drawn active in the theme color and the report icon inactive in black.
     */
    private void showFeedList() {

        ImageButton tmpFab = fab;
        if (tmpFab != null) {
            tmpFab.animate().alpha(1);
        }

        switchModeBits(MODES_FILTER, filterModes[0]);
        RelativeLayout tmpFilterView = filterView;
        if (tmpFilterView != null) {
            AnimationUtilsKt.collapse(tmpFilterView);
        }

        TextView tmpActiveListViewTitle = activeListViewTitle;
        if (tmpActiveListViewTitle != null) {
            tmpActiveListViewTitle.setText(getString(R.string.item_filter_pending));
        }
        if (reportListIcon != null && feedListIcon != null) {
            feedListIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_feed_active));
            ImageViewCompat.setImageTintList(feedListIcon, ColorStateList.valueOf(ContextCompat.getColor(this, primaryColor)));
            reportListIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_reported_items));
            ImageViewCompat.setImageTintList(reportListIcon, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.black)));
        }
    }

    /**
     * Hands the current period label and the colors to the bottom dialog; the choice comes back
     * through onItemClick.
     */
    private void handleDateFilterClick() {
        String text = filterTextView.getText().toString();
        ListPeriodFilterDialog d = new ListPeriodFilterDialog(text, primaryColor, primaryColorSelector, false);
        d.show(getSupportFragmentManager(), "ActionBottomDialog");
    }

    /**
     * Switches to the completed items and expands the period row. It fades the add button to alpha
     * 0 and draws the report icon active and the feed icon black.
     */
    private void showReportList() {
        switchModeBits(MODES_FILTER, filterModes[1]);
        setFilterVisibility(true);

        ImageButton tmpFab = fab;
        if (tmpFab != null) {
            tmpFab.animate().alpha(0);
        }

        TextView tmpActiveListViewTitle = activeListViewTitle;
        if (tmpActiveListViewTitle != null) {
            tmpActiveListViewTitle.setText(getString(R.string.item_filter_completed));
        }
        if (reportListIcon != null && feedListIcon != null) {
            feedListIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_feed));
            ImageViewCompat.setImageTintList(reportListIcon, ColorStateList.valueOf(ContextCompat.getColor(this, primaryColor)));
            reportListIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_reported_items_active));
            ImageViewCompat.setImageTintList(feedListIcon, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.black)));
        }
    }

    /**
     * Used only with true in this class; collapsing is done directly in showFeedList.
     */
    private void setFilterVisibility(Boolean visible) {
        if (visible) {
            AnimationUtilsKt.expand(filterView);
        } else {
            AnimationUtilsKt.collapse(filterView);
        }
    }

    @Override
    protected void onStart() {
        // Starts UI updates, registers the sync listener for the whole content base uri, and
        // reapplies the highlighted item with scrolling.
        super.onStart();
        startUIUpdates(listUIUpdate);
        AbacusSyncService.addSyncListener(AbacusContentProvider.BASE_URI, true, syncListener);
        setActivatedElement(itemListAdapter.getActiveItemId(), true);
    }

    @Override
    protected void onResume() {
        // The help overlay appears only when the list has rows and the preference is still set.
        // The preference is cleared first so the overlay is shown once. On any later resume an
        // existing overlay is detached and dropped.
        super.onResume();

        // Show the help overlay once, as soon as the list has content
        if (listView.getAdapter() != null && listView.getAdapter().getItemCount() > 0 && preferenceManager.getBoolean(R.string.pref_key_help_overlays_item_list)) {
            preferenceManager.putBoolean(R.string.pref_key_help_overlays_item_list, false);

            ViewGroup contentView = (ViewGroup) ch.abacus.android.lib.util.android.ActivityUtils.getContentView(this);
            ViewGroup rootView = (ViewGroup) contentView.getRootView();

            if (helpOverlayView == null) {
                helpOverlayView = new OverlayView(this);
            }

            helpOverlayView.attach(this, rootView, new ItemListOverlayRenderer(this, contentView));
        } else if (helpOverlayView != null) {
            helpOverlayView.detach();
            helpOverlayView = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopUIUpdates(listUIUpdate);
        AbacusSyncService.removeSyncListener(syncListener);
    }

    /**
     * Highlights the element with that id and optionally scrolls to the first row whose id equals
     * it. With a null id only a row with a null id would match.
     */
    public void setActivatedElement(final Long elementId,final boolean scroll) {
        itemListAdapter.setActivatedItemId(elementId);

        if (scroll) {
            boolean resumed = isResumedCompat();
            scrollToFirstMatching(itemListAdapter, new Visitor<Item>() {
                public boolean visit(Item item) {
                    return Objects.equals(item.getId(), elementId);
                }
            }, true, resumed);
        }
    }

    private List<Item> loadSelectedItems() {
        // Resolves the ids selected in the adapter into full items through the item manager.
        return itemManager.loadItems(itemListAdapter.getSelection());
    }


    @Override
    protected List<Action> getActions() {
        // Base actions come first, followed by the mail and upload actions of getItemActions.
        List<Action> result = new ArrayList<>((super.getActions()));
        result.addAll(getItemActions());

        return result;
    }

    // Actions available for the selected items, or for all items if nothing is selected
    private List<Action> getItemActions() {
        List<Action> result = new ArrayList<>();

        List<Item> allItems = itemListAdapter.getElements();
        List<Item> selectedItems = loadSelectedItems();

        // With nothing selected the actions come from all shown items; any selection replaces that
        // set with the actions of the selected items only.
        Set<ItemAction> availableItemActions = itemManager.getAllItemActions(allItems);

        if (!selectedItems.isEmpty()) {
            availableItemActions = itemManager.getAvailableItemActions(selectedItems);
        }

        if (availableItemActions.contains(ItemAction.MAIL)) {
            result.add(new Action(R.drawable.selector_foobar_button_mail, R.string.action_send, () -> onClickFoobarButtonSendMail()));
        }
        if (availableItemActions.contains(ItemAction.UPLOAD)) {
            result.add(new Action(R.drawable.ic_action_upload, R.string.action_synchronize, () -> onClickFoobarButtonSynchronize()));
        }

        return result;
    }

    @Override
    protected void onModeChanged() {
        super.onModeChanged();

        // Multiselect needs MODE_MULTI and is switched off in the monthly summary. Leaving
        // multiselect clears any selection so hidden items aren't acted on.
        boolean multiselect = modeBitsSet(MODE_MULTI) && !modeBitsSet(MODE_SUM_MONTHLY);
        if (itemListAdapter != null) {
            itemListAdapter.setMultiselectEnabled(multiselect);
            if (!multiselect) {
                itemListAdapter.clearSelection();
            }
        }
        updateFilter();
        updateMenu();

        // todo: is this really necessary?
        refresh();
    }

    @Override
    protected Task<Boolean> createRemoteRefreshTask(boolean fetch) {
        if (accountManager.getCurrentAccount().getTypeEnum() == AbaCliKAccount.Type.ABANINJA) {
            if (fetch) {
                return refreshDataManager.getValue().fetchActivityData(this);
            } else {
                return refreshDataManager.getValue().uploadActivityData(this);
            }
        } else {
            List<SyncRequest> syncRequests = itemManager.createSyncRequests(itemFilter);
            return new AbacusSyncTask(this, syncRequests.toArray(new SyncRequest[syncRequests.size()]));
        }
    }

    @Override
    protected AsyncLoader<?> createLoader(final String _query) {
        ItemFilter currentItemFilter = itemFilter;
        // Grouped summary view
        if (anyModeBitsSet(MODES_SUM)) {
            ItemFilter.GroupTimeSpan timeSpanFilter;
            // Only one period bit is expected. For example, 0x20000 masks to MODE_SUM_WEEKLY, and
            // a value with no period bit or several bits falls to null.
            switch (getMode() & MODES_SUM) {
                case MODE_SUM_YEARLY:
                    timeSpanFilter = ItemFilter.GroupTimeSpan.YEARLY;
                    break;
                case MODE_SUM_MONTHLY:
                    timeSpanFilter = ItemFilter.GroupTimeSpan.MONTHLY;
                    break;
                case MODE_SUM_WEEKLY:
                    timeSpanFilter = ItemFilter.GroupTimeSpan.WEEKLY;
                    break;
                case MODE_SUM_DAILY:
                    timeSpanFilter = ItemFilter.GroupTimeSpan.DAILY;
                    break;
                default:
                    timeSpanFilter = null;
                    break;
            }

            return new AsyncLoader<LazyCursorList<Group>>() {
                Filter newFilter;

                @Override
                public LazyCursorList<Group> load(TaskCallbacks _taskCallbacks) throws Exception {
                    // The group filter is built in the background load, and groups are ordered by
                    // date descending, then unit code and currency ascending, the currency
                    // ignoring case.
                    newFilter = ItemFilter.createGroupFilter(ItemListActivity.this,daoSession, timeSpanFilter, currentItemFilter);
                    return itemManager.getItemGroups(
                            newFilter,
                            null,
                            null,
                            new String[]{"date", "unitCode", "currency"},
                            new Order[]{Order.DESC, Order.ASC, Order.ASC_CI});
                }

                @Override
                public void onApplyResult(LazyCursorList<Group> _groups) {
                    // filter is replaced only when the groups are applied, so the click listener
                    // always pairs a tapped group with the filter that produced it.
                    setListContent(itemSummaryListAdapter, _adapter -> {
                        filter = newFilter;
                        itemSummaryListAdapter.setTimeSpan(timeSpanFilter);
                        itemSummaryListAdapter.setDataByRef(_groups);
                    });
                }
            };

        } else {
            return new AsyncLoader<List<Item>>() {

                @Override
                public List<Item> load(TaskCallbacks _taskCallbacks) throws Exception {
                    return itemManager.getItems(currentItemFilter, _query);
                }

                @Override
                public void onApplyResult(List<Item> _items) {
                    // Multiselect follows MODE_MULTI again here, and the actions are recomputed
                    // because the set of shown items has changed.
                    setListContent(itemListAdapter, _adapter -> {
                        itemListAdapter.setMultiselectEnabled(modeBitsSet(MODE_MULTI));
                        itemListAdapter.setDataByRef(_items);
                        itemListAdapter.refresh();
                        updateActions();
                    });
                }
            };
        }
    }

    @Override
    protected void onPreLoad(String _query) {
        setSearchEnabled(!anyModeBitsSet(MODES_SUM));
    }

    @Override
    public void onAddNewItem(String _query) {
        switchModeBits(MODES_FILTER, MODE_FILTER_NOT_COMPLETED);
        addNew(true);
    }

    @SuppressWarnings("checkstyle:visibilitymodifier")
    private void addNew(boolean _fromSearch) {

        if (itemFilter.getAccounts() == null || itemFilter.getAccounts().length == 0) {
            throw new IllegalArgumentException("at least one account must be specified in the filter");
        }

        startActivityForResult(
                ItemDetailsActivity.createNewItemIntent(this,
                        itemFilter.getAccounts()[0], ItemFilter.getSingleTypeOrNull(itemFilter), itemFilter.getBusiness(),
                        _fromSearch, false, itemFilter.getTimesheet() != null && itemFilter.getTimesheet()), REQUEST_CREATE_ITEM, null);
    }

    @Override
    public void onDeleteItem(Item _item) {
        try {
            itemManager.delete(_item);
        } catch (Exception ex) {
            AbaLog.Companion.e(TAG, "Failed to delete item", ex);
        }
        refresh();
    }

    @Optional
    void onClickFoobarButtonDelete() {
        List<Item> affectedItems = loadSelectedItems();

        final boolean useAll = affectedItems.isEmpty();
        if (useAll) {
            affectedItems = itemListAdapter.getElements();
        }

        if (!affectedItems.isEmpty()) {
            final List<Item> finalAffectedItems = affectedItems;
            executeActionYesNo(useAll, R.string.confirmation_delete_all_items, new Runnable() {
                @Override
                public void run() {
                    itemManager.delete(finalAffectedItems);
                    refresh();
                }
            });
        }
    }

    @Optional
    void onClickFoobarButtonSynchronize() {
        // Either the selection or the ids of all shown items go to processUpload, with SYNC as the
        // default action.
        Set<Long> selection = itemListAdapter.getSelection();
        processUpload(
                selection.isEmpty() ? Collections2.transform(itemListAdapter.getElements(), ITEM_TO_ID) : selection,
                ReportSyncDialogLegacy.TYPE.SYNC);
    }

    @Optional
    void onClickFoobarButtonSendMail() {
        Set<Long> selection = itemListAdapter.getSelection();
        processUpload(
                selection.isEmpty() ? Collections2.transform(itemListAdapter.getElements(), ITEM_TO_ID) : selection,
                ReportSyncDialogLegacy.TYPE.MAIL);
    }

    @Optional
    void onClickFoobarButtonUndelete() {
        List<Item> affectedItems = loadSelectedItems();

        final boolean useAll = affectedItems.isEmpty();
        if (useAll) {

            affectedItems = itemListAdapter.getElements();
        }

        if (!affectedItems.isEmpty()) {
            final List<Item> finalAffectedItems = affectedItems;
            executeActionYesNo(useAll, R.string.confirmation_undelete_all_items, new Runnable() {
                @Override
                public void run() {
                    itemManager.undelete(finalAffectedItems);
                    refresh();
                }
            });
        }
    }

    @Optional
    void onClickFoobarButtonPurge() {
        List<Item> affectedItems = loadSelectedItems();

        final boolean useAll = affectedItems.isEmpty();
        if (useAll) {
            affectedItems = itemListAdapter.getElements();
        }

        if (!affectedItems.isEmpty()) {
            final List<Item> finalAffectedItems = affectedItems;
            executeActionYesNo(useAll, R.string.confirmation_purge_all_items, new Runnable() {
                @Override
                public void run() {
                    itemManager.purge(finalAffectedItems);
                    itemListAdapter.clearSelection();
                    refresh();
                }
            });
        }
    }

    @Override
    protected void onEditItem(View _view, Item _item) {
        Bundle args = new Bundle();
        args.putLong("itemId", _item.getId());
        if (_item.getTypeEnum() == Item.Type.EXPENSE) {
            Intent i = new Intent(this, ExpensesDetailsActivity.class);
            i.putExtra("expense_id", _item.getId());
            startActivityForResult(i, 5485);
        }
        else if (_item.getTypeEnum() == Item.Type.ABSENCE) {
            // Absences open their own details screen, which loads the absence by the item's id.
            startActivity(new Intent(this, AbsenceDetailsActivity.class).putExtra("absenceId", _item.getId()));
        }
        else {
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(
                    this,
                    _view,
                    ViewCompat.getTransitionName(_view));

            startActivityForResult(
                    ItemDetailsActivity.createEditIntent(this, _item, _view),
                    REQUEST_OPEN_ITEM,
                    options.toBundle());
        }
    }

    @OnActivityResult({REQUEST_OPEN_ITEM, REQUEST_CREATE_ITEM})
    public void onItemClosed(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            showFeedList();
        }

        Long elementId = data != null ?  (Long) data.getSerializableExtra(ItemDetailsActivity.RESULT_EXTRA_ITEM_ID) : null;
        setActivatedElement(elementId, true);
    }

    private void updateFilter() {
        // Sets the filter statuses from the filter bits. With neither bit or both set (0x600000
        // matches no case), the statuses stay as they were.
        switch (getMode() & MODES_FILTER) {
            case MODE_FILTER_COMPLETED:
                itemFilter.withStatuses(Item.Status.STATUSES_COMPLETED);
                break;
            case MODE_FILTER_NOT_COMPLETED:
                itemFilter.withStatuses(Item.Status.STATUSES_NOT_COMPLETED);
                break;
            default:
                break;
        }
    }

    private void updateMenu() {
        // menuUpdating is reset in finally, so an exception inside cannot leave it set.
        try {
            menuUpdating = true;
            anyModeBitsSet(MODES_SUM);
        } finally {
            menuUpdating = false;
        }
    }


    private void processUpload(Collection<Long> _itemIds) {
        processUpload(_itemIds, null);
    }
    /**
     * Does nothing when the id list is empty or none of the ids match this screen's filter.
     * Otherwise the account of the first matching item decides how the dialog is shown.
     */
    private void processUpload(Collection<Long> _itemIds, final ReportSyncDialogLegacy.TYPE defaultAction) {

        AbaLog.Companion.println("[Foobar] " + (defaultAction == null ? "Null" : defaultAction.name()));
        if (!_itemIds.isEmpty() && !itemManager.getItems(itemFilter.clone().withIds(_itemIds), "").isEmpty()) {
            AbaCliKAccount account = itemManager.getItems(itemFilter.clone().withIds(_itemIds), "").get(0).getAccount();
            // Business Abacus and Ninja accounts may choose between sync and mail
            final int modeItemAction = (account.getType() == AbaCliKAccount.Type.ABACUS.id || account.getType() == AbaCliKAccount.Type.ABANINJA.id) && account.getBusiness() ? 1 : 0;

            final ReportSyncDialogLegacy dialog = ReportSyncDialogLegacy.newInstance();
            dialog.setData(itemManager, _itemIds, account.getTypeEnum() == AbaCliKAccount.Type.ABANINJA);
            dialog.setDaoSession(daoSession);
            if (itemFilter.getTypes() != null && itemFilter.getTypes().length > 0) {
                dialog.setStyleColor(DisplayFab.getStyleColor(itemFilter.getTypes()[0]));
            }
            dialog.setOnReportSyncDialogListener(new ReportSyncDialogLegacy.OnReportSyncDialogListener() {
                // The ids chosen in the dialog go to a batch sync or to the mail report; an empty
                // choice does nothing.
                public void onItemsSelected(Collection<Long> _itemIds, final ReportSyncDialogLegacy.TYPE _action) {
                    if (_action == ReportSyncDialogLegacy.TYPE.SYNC) {
                        if (_itemIds.size() > 0) {
                            itemSyncUtils.syncBatch(ItemListActivity.this, itemSyncBatchCallbacks, _itemIds, itemFilter);
                        }
                    } else {
                        if (_itemIds.size() > 0) {
                            mailReport.send(ItemListActivity.this, _itemIds);
                        }
                    }
                }
            });
            if (modeItemAction != 0) {
                if (defaultAction == null) {
                    dialog.show(this);
                } else {
                    dialog.show(defaultAction, this);
                }
            } else {
                dialog.show(ReportSyncDialogLegacy.TYPE.MAIL,  this);
            }
        }

    }


    // Switches the summary grouping to the chosen period
    @Override
    public void onItemClick(String title) {
        // Any title that matches neither the daily nor the weekly label selects monthly; the
        // chosen title then becomes the text of the period row.
        if (title.equals(getString(sumLabels[0]))) {
            switchModeBits(MODES_SUM, sumModes[0]);
        } else if (title.equals(getString(sumLabels[1]))) {
            switchModeBits(MODES_SUM, sumModes[1]);
        } else {
            switchModeBits(MODES_SUM, sumModes[2]);
        }
        filterTextView.setText(title);

    }
}
