/*
 * Builds the navigation drawer: a running-activity row with a live timer, help and preference
 * entries, and a grouped list of inbox entries, item filters and report actions. refresh assembles
 * the list from the current account and hands it to MenuAdapter, whose getGroupKey and
 * getElementViewType sort each element into a collapsible group and a row type. The timer Runnable
 * is registered with the host activity between onAttach and onDetach and shares
 * currentActivityItemId with the current-activity click. Inbox rows subscribe to the event bus
 * while bound and recompute their unread badges after each finished sync.
 */
package ch.abacus.android.abaclik2.drawer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.help.HelpActivity;
import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity;
import ch.abacus.android.abaclik2.activity.item.ItemFilterListActivity;
import ch.abacus.android.abaclik2.activity.item.ItemListActivity;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilterEntry;
import ch.abacus.android.abaclik2.activity.preference.PreferenceActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.TimeSpan;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.abaclik2.sync.events.SyncFinishedEvent;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.abaclik2.widget.Badge;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.modules.inbox.InboxItemsActivity;
import ch.abacus.android.abainbox.store.MessageStore;
import ch.abacus.android.abainbox.store.ProcessInstanceStore;
import ch.abacus.android.abainbox.store.TaskStore;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.manager.preference.Preference;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.lib.util.android.ResourceUtils;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.viewmodel.GroupedList;
import ch.abacus.android.lib.viewmodel.ItemActionListener;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.RecyclerViewAdapter;
import ch.abacus.android.lib.widget.IconView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static ch.abacus.android.abaclik2.data.AbaCliKAccount.Type.ABACUS;
import static ch.abacus.android.abaclik2.data.Item.Type.EXPENSE;
import static ch.abacus.android.lib.manager.preference.PreferenceManager.LONG;
import static org.koin.java.KoinJavaComponent.get;

public class DrawerFragment extends Fragment {

    /**
     * Marker elements for the two inbox rows; they are matched by identity, so only these exact
     * constants, as added by refresh, are recognised as inbox rows.
     */
    private final static String ENTRY_MESSAGES = "messages";
    private final static String ENTRY_TASKS = "tasks";
    private final static String TAG = DrawerFragment.class.getName();

    @BindView(R.id.menu_item_current_activity)
    protected View menuItemCurrentActivity;

    @BindView(R.id.current_activity_duration)
    protected TextView statusTextTimer;

    @BindView(R.id.menu_account)
    protected RecyclerView menuAccount;

    @BindView(R.id.menu_item_preferences)
    protected View menuItemPreferences;

    /**
     * Services are fetched from the Koin container as soon as the fragment object is constructed,
     * before any lifecycle call.
     */
    protected AbaCliKAccountManager accountManager = get(AbaCliKAccountManager.class);
    public AppConfigUtils appConfigUtils = get(AppConfigUtils.class);
    protected AbaCliKPreferenceManager preferenceManager = get(AbaCliKPreferenceManager.class);
    protected ItemManager itemManager = get(ItemManager.class);
    public DaoSession daoSession = get(DaoSession.class);
    protected EventBus eventBus = get(EventBus.class);
    protected MessageStore messageStore = get(MessageStore.class);
    protected ProcessInstanceStore processInstanceStore = get(ProcessInstanceStore.class);
    protected TaskStore taskStore = get(TaskStore.class);


    /**
     * Item of the latest active time span, written by the timer task and read when the
     * current-activity row is clicked; null when nothing is running.
     */
    private Long currentActivityItemId = null;

    /**
     * Runs on each UI update tick of the host activity; it shows the elapsed time of the last
     * active span and hides the row when no span is active.
     */
    private final Runnable timerUpdateTask = new Runnable() {
        @Override
        public void run() {
            CharSequence statusTimer = null;
            final List<TimeSpan> activeTimeSpans = itemManager.getActiveTimeSpans();
            if (activeTimeSpans.isEmpty()) {
                currentActivityItemId = null;
            } else {
                // Only the last span in the list is shown when several are active.
                final TimeSpan activeTimeSpan = activeTimeSpans.get(activeTimeSpans.size() - 1);
                final long timespanStart = activeTimeSpan.getStart().getTime();
                // An open span (no end) is measured up to now; for a start at 10:00:00 and now
                // 10:01:05 the difference is 65000 ms.
                final long timespanEnd = (activeTimeSpan.getEnd() == null) ? System.currentTimeMillis() : activeTimeSpan.getEnd().getTime();
                currentActivityItemId = activeTimeSpan.getItemId();
                statusTimer = Convert.DURATION_CONVERTER_HH_MM_SS.convertBack(timespanEnd - timespanStart, null);
            }
            // A null text clears the label, and the same null check hides the whole row with GONE.
            statusTextTimer.setText(statusTimer);
            menuItemCurrentActivity.setVisibility(null != statusTimer ? VISIBLE : GONE);
        }
    };

    @OnClick(R.id.menu_item_current_activity)
    public void onClickCurrentActivity(final View view) {
        // Uses the id stored by the last timer tick; the edit screen opens only if the item still
        // exists.
        final Item item = daoSession.getItemDao().load(currentActivityItemId);
        if (null != item) {
            startActivity(ItemDetailsActivity.createEditIntent(getContext(), item, view));
        }
    }

    @OnClick(R.id.menu_item_help)
    public void onClickHelp(final View view) {
        startActivity(new Intent(getContext(), HelpActivity.class));
    }

    /**
     * Created in onCreate, before the view, and attached to menuAccount in onViewCreated; refresh
     * replaces its data.
     */
    protected RecyclerViewAdapter<Object, Integer> accountMenuAdapter;

    /**
     * Holds the id of the selected account; refresh loads the account for the filter and report
     * groups from it, and onDestroy unregisters it.
     */
    private Preference<Long> currentAccountPreference;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.accountMenuAdapter = new MenuAdapter(getContext());
        // Obtained once per fragment instance, matched by the unregister in onDestroy.
        this.currentAccountPreference = preferenceManager.getPreference(LONG, R.string.pref_key_current_account);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.drawer_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must happen before any annotated view field below is touched, or they are still
        // null.
        ButterKnife.bind(this, view);

        menuItemPreferences.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                DrawerFragment.this.startActivity(new Intent(getContext(), PreferenceActivity.class));
            }
        });

        // Vertical list whose row count changes with each refresh, hence no fixed size.
        menuAccount.setEnabled(true);
        menuAccount.setHasFixedSize(false);
        menuAccount.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        menuAccount.setItemAnimator(new DefaultItemAnimator());
        menuAccount.setAdapter(accountMenuAdapter);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // Only an AbaCliKActivity host drives the timer; other hosts never run it.
        final FragmentActivity activity = getActivity();
        if (activity instanceof AbaCliKActivity) {
            ((AbaCliKActivity) activity).startUIUpdates(timerUpdateTask);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter recycles every row, so the inbox rows leave the event bus.
        menuAccount.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the preference obtained in onCreate.
        this.currentAccountPreference.unregister();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Passes the same Runnable instance that onAttach started.
        final FragmentActivity activity = getActivity();
        if (activity instanceof AbaCliKActivity) {
            ((AbaCliKActivity) activity).stopUIUpdates(timerUpdateTask);
        }
    }

    /**
     * Rebuilds the drawer list with the inbox entries first (group 0), then the filter entries,
     * then the account's report actions (group 2).
     * Inbox entries appear only for an ABACUS account with messaging active and at least one inbox
     * account.
     */
    public void refresh() {
        // Order of additions decides row order: inbox markers, then filter entries, then actions,
        // matching group keys 0, 1 and 2.
        final List<Object> data = new ArrayList<>();

        try {
            final AbaCliKAccount currentAccount = accountManager.getCurrentAccount();
            // A null current account counts as not ABACUS, so no inbox rows are added.
            final boolean isAbacusAccount = currentAccount != null && ABACUS == accountManager.getCurrentAccount().getTypeEnum();
            if (isAbacusAccount && appConfigUtils.isMessagingActive()) {
                // Both inbox rows are added together, and only when at least one account is
                // available for the inbox.
                final List<AbaCliKAccount> allAccountsForInbox = accountManager.loadAllForInbox(null);
                if (!allAccountsForInbox.isEmpty()) {
                    data.add(ENTRY_MESSAGES);
                    data.add(ENTRY_TASKS);
                }
            }
        } catch (AccountNotFoundException e) {
            // The failure is logged and the list is still built without inbox rows, so filters and
            // actions still appear.
            AbaLog.Companion.wtf(TAG, e);
        }

        // The filter and report groups use the account from the stored preference, looked up
        // independently of getCurrentAccount above.
        final AbaCliKAccount account = accountManager.loadById(currentAccountPreference.get());
        data.addAll(itemManager.getAccountFilterEntries(account));
        data.addAll(getAccountActions(account));
        // A new list is built on every call and handed to the adapter as a whole.
        accountMenuAdapter.setDataByRef(data);
    }

    public List<Action> getAccountActions(final AbaCliKAccount account) {
        final List<Action> actions = new ArrayList<>();

        // No account means no report actions; the empty list still lets refresh proceed.
        if (null == account) {
            return actions;
        }

        // Always added for an account: a search over the account's items enumerated by ProjectId,
        // with a null type array, unlike the business report below which passes only EXPENSE.
        actions.add(new Action(null,
                R.string.report_merchant,
                ItemFilterListActivity.createIntent(getContext(),
                        ItemFilterListActivity.MODE_SEARCH,
                        R.string.report_merchant,
                        ItemFilter.createItemEnumeratorPropertyFilter(
                                daoSession,
                                account,
                                null,
                                ItemDao.Properties.ProjectId
                        ),
                        "DESC",
                        R.string.report_merchant
                )));

        // Business accounts get a second report enumerating expense items by ExpenseTypeId, with
        // no_expense_type_assigned as the last label argument.
        if (account.getBusiness()) {
            actions.add(new Action(null,
                    R.string.report_address,
                    ItemFilterListActivity.createIntent(getContext(),
                            ItemFilterListActivity.MODE_SEARCH,
                            R.string.report_address,
                            ItemFilter.createItemEnumeratorPropertyFilter(
                                    daoSession,
                                    account,
                                    new Item.Type[]{EXPENSE},
                                    ItemDao.Properties.ExpenseTypeId
                            ),
                            "DESC",
                            R.string.no_expense_type_assigned
                    )));
        }

        return actions;
    }

    /**
     * View types 0 to 3 registered here must match the numbers getElementViewType returns, and
     * group keys 0 to 2 index groupLabels and defaultGroupVisibilities.
     */
    public class MenuAdapter extends RecyclerViewAdapter<Object, Integer> {

        /**
         * Indexed by group key: 0 inbox, 1 list by status, 2 reports.
         */
        private final Object[] groupLabels;
        /**
         * All groups start expanded; this array must be as long as groupLabels because the loop
         * below reads both with one index.
         */
        private final boolean[] defaultGroupVisibilities;

        public MenuAdapter(final Context context) {
            super(context, null, null);

            groupLabels = new Object[]{
                    R.string.menu_group_inbox,
                    R.string.menu_group_list_by_status,
                    R.string.menu_group_reports
            };
            defaultGroupVisibilities = new boolean[]{
                    true,
                    true,
                    true
            };

            setElementViewHolder(0, FilterViewHolder.class);
            setViewHolderListener(FilterViewHolder.class, new ItemActionListener<ItemFilterEntry>() {

                @Override
                public void onClick(final View v, final ItemFilterEntry item) {
                    // Opens the item list with the entry's flags, label text and filter.
                    startActivity(ItemListActivity.createIntent(getContext(), item.getFlags(), item.getLabel(getContext()).toString(), item.getFilter()));
                }

                @Override
                public boolean onLongClick(final View v, final ItemFilterEntry item) {
                    return false;
                }
            });
            setElementViewHolder(1, ActionViewHolder.class);
            setViewHolderListener(ActionViewHolder.class, new ItemActionListener<Action>() {

                @Override
                public void onClick(final View v, final Action item) {
                    // Report actions carry the ItemFilterListActivity intent prepared in
                    // getAccountActions; running them goes through Action.invoke.
                    Action.invoke(DrawerFragment.this, item);
                }

                @Override
                public boolean onLongClick(final View v, final Action item) {
                    return false;
                }
            });

            setElementViewHolder(2, MessagesViewHolder.class);
            setViewHolderListener(MessagesViewHolder.class, new ItemActionListener<String>() {
                @Override
                public void onClick(final View v, final String item) {
                    // Both inbox rows open the same activity with a null second argument; only the
                    // action constant differs.
                    final Intent messageInboxIntent = InboxItemsActivity.createMessageInboxIntent(
                            getContext(),
                            null,
                            InboxItemsActivity.ACTION_SHOW_MESSAGES);
                    getContext().startActivity(messageInboxIntent);
                }

                @Override
                public boolean onLongClick(final View v, final String item) {
                    return false;
                }

            });
            setElementViewHolder(3, TasksViewHolder.class);
            setViewHolderListener(TasksViewHolder.class, new ItemActionListener<String>() {
                @Override
                public void onClick(final View v, final String item) {
                    final Intent messageInboxIntent = InboxItemsActivity.createMessageInboxIntent(
                            getContext(),
                            null,
                            InboxItemsActivity.ACTION_SHOW_TASKS);
                    getContext().startActivity(messageInboxIntent);
                }

                @Override
                public boolean onLongClick(final View v, final String item) {
                    return false;
                }

            });
            setGroupViewHolder(new GroupedList.GroupKeyAdapter<Integer, Object>() {

                @Override
                public Integer getGroupKey(final Object element, final int elementPosition, final Integer previousGroupKey) {
                    // Example: for data [messages, tasks, filterA, filterB, action] the keys are
                    // 0, 0, 1, 1, 2; previousGroupKey is not used.
                    return (element == ENTRY_MESSAGES || element == ENTRY_TASKS)
                            ? 0
                            : element instanceof ItemFilterEntry
                                ? 1 : 2;
                }

            }, GroupViewHolder.class);

            // Applies the default expanded state to groups 0, 1 and 2.
            for (int i = 0; i < groupLabels.length; i++) {
                setDefaultGroupVisibility(i, defaultGroupVisibilities[i]);
            }
        }

        @Override
        protected int getElementViewType(final Object item) {
            // Identity checks on the marker constants come first, since they are plain Strings and
            // would otherwise fall to type 1 with the actions.
            if (item == ENTRY_MESSAGES) {
                return 2;
            }
            if (item == ENTRY_TASKS) {
                return 3;
            }
            // Example: an ItemFilterEntry gives 0, an Action gives 1; any other non-marker element
            // is also shown as an action row.
            return (item instanceof ItemFilterEntry) ? 0 : 1;
        }

        /**
         * Tasks row of the inbox group: its badge shows unread process instances plus unread tasks
         * and updates after every finished sync while the row is bound.
         */
        @InjectContent(R.layout.drawer_entry_tasks)
        public class TasksViewHolder extends ButterKnifeViewHolder<String, ItemActionListener<String>> {

            @BindView(R.id.badge)
            Badge badge;

            @OnClick(R.id.item_view)
            public void onClick(final View view) {
                if (null != this.getListener()) {
                    this.getListener().onClick(view, getItem());
                }
            }

            public TasksViewHolder(final View view) {
                super(view);
            }

            @Override
            public void bind(final String item, final int position) {
                // The check avoids registering twice when the holder is bound again without being
                // recycled, which EventBus rejects.
                if (!eventBus.isRegistered(this)) {
                    eventBus.register(this);
                }

                // Fills the badge right away instead of waiting for the next sync.
                refresh(null);
            }

            @Override
            public void recycle() {
                // Unsubscribes so a recycled holder stops receiving sync events.
                eventBus.unregister(this);
                super.recycle();
            }

            /**
             * Delivered on the main thread so the badge view can be updated directly.
             */
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void refresh(final SyncFinishedEvent syncFinishedEvent) {
                // Example: 2 unread process instances and 3 unread tasks give a badge of 5.
                final long count = processInstanceStore.getUnreadCount(null) + taskStore.getUnreadCount(null);
                badge.setValue(count);
                // INVISIBLE, unlike GONE, keeps the badge's space, so the row layout does not
                // shift when the count reaches 0.
                badge.setVisibility(count > 0 ? VISIBLE : INVISIBLE);
            }

        }

        /**
         * Messages row of the inbox group; it mirrors TasksViewHolder but counts only unread
         * messages.
         */
        @InjectContent(R.layout.drawer_entry_messages)
        public class MessagesViewHolder extends ButterKnifeViewHolder<String, ItemActionListener<String>> {

            @BindView(R.id.badge)
            Badge badge;

            @OnClick(R.id.item_view)
            public void onClick(final View view) {
                if (null != this.getListener()) {
                    this.getListener().onClick(view, getItem());
                }
            }

            public MessagesViewHolder(final View view) {
                super(view);
            }

            @Override
            public void bind(final String item, final int position) {
                // Same guard as in TasksViewHolder against registering one holder twice.
                if (!eventBus.isRegistered(this)) {
                    eventBus.register(this);
                }

                refresh(null);
            }

            @Override
            public void recycle() {
                eventBus.unregister(this);
                super.recycle();
            }

            @Subscribe(threadMode = ThreadMode.MAIN)
            public void refresh(final SyncFinishedEvent syncFinishedEvent) {
                // A count of 0 hides the badge below but keeps its space.
                final long count = messageStore.getUnreadCount(null);
                badge.setValue(count);
                badge.setVisibility(count > 0 ? VISIBLE : INVISIBLE);
            }

        }

        /**
         * Header row of a group; its item is the group key, and clicks expand or collapse that
         * group.
         */
        @InjectContent(R.layout.drawer_group_item)
        public class GroupViewHolder extends ButterKnifeViewHolder<Integer, ItemActionListener<Integer>> {

            @BindView(R.id.type_icon)
            IconView typeIcon;

            @BindView(R.id.label_text)
            TextView labelText;

            @BindView(R.id.collapse_icon)
            IconView collapseIcon;

            /**
             * Mirrors the group's visibility after each bind or click and selects the collapse
             * icon.
             */
            private boolean expanded;

            @OnClick(R.id.item_view)
            public void onClick(final View view) {
                // The group is found from the holder's current adapter position, so the toggle
                // follows the row after list changes.
                final int groupIndex = getGroupIndexOfAdapterPosition(getAdapterPosition());
                // Re-reads the stored visibility rather than trusting the field; any value other
                // than Boolean.TRUE, such as null, counts as collapsed.
                expanded = isGroupVisible(groupIndex) == Boolean.TRUE;
                expanded = !expanded;
                // Example: clicking the visible group 1 reads true, flips it to false, hides group
                // 1 and switches the icon to the expand image.
                setGroupVisible(groupIndex, expanded);
                updateUI();
            }

            private void updateUI() {
                collapseIcon.setIconResource(expanded ? R.drawable.ic_hint_row_collapse : R.drawable.ic_hint_row_expand);
            }

            public GroupViewHolder(final View view) {
                super(view);
            }

            @Override
            public void bind(final Integer item, final int position) {
                // Group headers never show a type icon.
                typeIcon.setVisibility(View.GONE);
                // The group key picks the label, so keys must stay within groupLabels' range 0 to
                // 2.
                labelText.setText(ResourceUtils.getText(context, groupLabels[item]));
                final int groupIndex = getGroupIndexOfAdapterPosition(getAdapterPosition());
                expanded = isGroupVisible(groupIndex) == Boolean.TRUE;
                updateUI();
            }
        }

        /**
         * Row for one item filter; rows whose filter matches no items are disabled.
         */
        @InjectContent(R.layout.drawer_filter_item)
        public class FilterViewHolder extends ButterKnifeViewHolder<ItemFilterEntry, ItemActionListener<ItemFilterEntry>> {

            @BindView(R.id.type_icon)
            IconView typeIcon;

            @BindView(R.id.label_text)
            TextView labelText;

            @BindView(R.id.count_text)
            TextView countText;

            @OnClick(R.id.item_view)
            public void onClick(final View view) {
                if (null != this.getListener()) {
                    this.getListener().onClick(view, getItem());
                }
            }

            public FilterViewHolder(final View view) {
                super(view);
            }

            @Override
            public void bind(final ItemFilterEntry item, final int position) {
                // The count is computed through itemManager on each bind, so it reflects the data
                // at bind time.
                final long itemCount = item.getCount(itemManager);
                ViewUtils.setAbstractImage(typeIcon, item.getIcon(), null);
                labelText.setText(item.getLabel(itemView.getContext()));
                // Formatted with the default locale, so digits follow the device's settings.
                countText.setText(String.format(Locale.getDefault(), "%d", itemCount));

                // Example: an entry with 0 items gives setEnabled(false), one with 3 items gives
                // true.
                itemView.setEnabled(itemCount > 0);
            }

        }

        /**
         * Row for one report action from getAccountActions, showing its icon and label.
         */
        @InjectContent(R.layout.drawer_action_item)
        public class ActionViewHolder extends ButterKnifeViewHolder<Action, ItemActionListener<Action>> {

            @BindView(R.id.type_icon)
            IconView typeIcon;

            @BindView(R.id.label_text)
            TextView labelText;

            @OnClick(R.id.item_view)
            public void onClick(final View view) {
                if (null != this.getListener()) {
                    this.getListener().onClick(view, getItem());
                }
            }

            public ActionViewHolder(final View view) {
                super(view);
            }

            @Override
            public void bind(final Action item, final int position) {
                ViewUtils.setAbstractImage(typeIcon, item.getIcon(), null);
                labelText.setText(item.getLabel(itemView.getContext()));
            }

        }
    }
}
