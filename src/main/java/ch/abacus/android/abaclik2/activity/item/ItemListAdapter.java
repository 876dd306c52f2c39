/*
 * Feeds a RecyclerView with items grouped by calendar day, using ItemViewHolder for item rows and
 * ItemGroupViewHolder for day headers, and keeps a multiselect state of item ids. Row and header
 * checkboxes change the selection through setSelected or setWholeGroupSelected, which report real
 * changes to the ActionListener through onSelectionChanged. Each bound holder registers itself in
 * viewHolders, so refresh can redraw checkbox, selection and button state without rebinding; it
 * unregisters on recycle. The refreshing counter is shared by all holders: while it is above zero,
 * checked-change listeners ignore the setChecked calls that refresh makes, and no selection events
 * fire.
 */
package ch.abacus.android.abaclik2.activity.item;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.lib.viewmodel.conversion.numeric.FixedPointConverter;
import ch.abacus.android.abaclik2.util.ItemAction;
import ch.abacus.android.abaclik2.util.ItemActionUtils;
import ch.abacus.android.abaclik2.util.ItemUtils;
import ch.abacus.android.abaclik2.widget.CollapsibleMessageListAdapter;
import ch.abacus.android.abaclik3.modules.settings.AbacusSettings;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.util.CalendarUtils;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.viewmodel.GroupedList;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;
import ch.abacus.android.lib.widget.Switch;

import java.text.Format;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class ItemListAdapter extends SimpleRecyclerViewAdapter<Item, Long> {
    public static final boolean EXPAND_MESSAGE_LISTS_BY_DEFAULT = false;

    /**
     * Ids of the selected items; group headers derive their checked state from this set rather
     * than storing their own.
     */
    private final Set<Long> selection = new HashSet<>();
    /**
     * Ids of items whose message list is expanded, kept here so the state survives when a row is
     * recycled and rebound.
     */
    private final Set<Long> messageListExpansionState = new HashSet<>();
    /**
     * Holders that are currently bound; bind adds them and recycle removes them, so refresh never
     * touches a recycled view.
     */
    private final Set<MultiselectViewHolder> viewHolders = new HashSet<>();
    private boolean multiselectEnabled = false;
    /**
     * Nesting depth of running refreshes, used as a guard rather than a flag so nested refresh
     * calls restore it correctly in their finally blocks.
     */
    private int refreshing = 0;
    private Long activeItemId = null;
    private int primaryColor = R.color.black;

    private final AbaCliKAccountManager accountManager;
    private final ItemManager itemManager;
    private final ItemActionUtils itemActionUtils;
    private final AbacusSettings abacusSettings;

    public ItemListAdapter(
            Context context,
            AbaCliKAccountManager accountManager,
            ItemManager itemManager,
            ItemActionUtils itemActionUtils,
            int primaryColor
    ) {
        super(context, Item.ID_COMPARATOR, null, ItemViewHolder.class);

        this.accountManager = accountManager;
        this.itemActionUtils = itemActionUtils;
        this.itemManager = itemManager;
        this.primaryColor = primaryColor;
        // Settings are read once, for the account that is current when the adapter is built.
        this.abacusSettings = accountManager.getAbacusSettings(accountManager.getCurrentAccount());
        setGroupViewHolder(new GroupKeyAdapter(), ItemGroupViewHolder.class);
    }

    public Long getActiveItemId() {
        return activeItemId;
    }

    /**
     * notifyDataSetChanged makes every visible row rebind, so the row whose id matches gets the
     * activated state in bind.
     */
    public void setActivatedItemId(Long id) {
        this.activeItemId = id;
        notifyDataSetChanged();
    }

    public boolean isMultiselectEnabled() {
        return multiselectEnabled;
    }

    /**
     * Holders redraw only when the mode actually changes; setting the same value twice does
     * nothing.
     */
    public void setMultiselectEnabled(boolean multiselectEnabled) {
        if (this.multiselectEnabled != multiselectEnabled) {
            this.multiselectEnabled = multiselectEnabled;
            refresh();
        }
    }

    public void setActionListener(ActionListener actionListener) {
        setViewHolderListener(ItemViewHolder.class, actionListener);
    }

    /**
     * Returns true only if the set changed, e.g. selecting an already selected id returns false
     * and fires no event. The listener is also skipped while a refresh is running.
     */
    public boolean setSelected(Long id, boolean selected) {
        boolean modified = selected ? selection.add(id) : selection.remove(id);

        if (this.refreshing == 0 && modified) {
            ActionListener listener = getViewHolderListener(ItemViewHolder.class);

            if (listener != null) {
                listener.onSelectionChanged();
            }
        }

        return modified;
    }

    /**
     * Read-only view of the live set, so callers see later changes but cannot modify it.
     */
    public Set<Long> getSelection() {
        return Collections.unmodifiableSet(selection);
    }

    /**
     * Clears silently: no onSelectionChanged and no redraw, so callers must refresh if rows are
     * visible.
     */
    public void clearSelection() {
        selection.clear();
    }

    /**
     * Skipped entirely if a refresh is already running; the counter is raised so holder refreshes
     * and the listeners they trigger see a refresh in progress.
     */
    public void refresh() {
        if (refreshing == 0) {
            try {
                ++refreshing;

                for (final MultiselectViewHolder holder : viewHolders) {
                    holder.refresh();
                }
            } finally {
                --refreshing;
            }
        }
    }

    /**
     * Returns true only when the group has at least one item and every item id is selected. For a
     * group of three with two selected it returns false on the first unselected item; for a null
     * or empty group it also returns false.
     */
    private boolean isWholeGroupSelected(Long groupDate) {
        final List<Item> groupItems = getGroupItems(groupDate);
        boolean allSelected = false;

        if (groupItems != null) {
            for (final Item item : groupItems) {
                if (!selection.contains(item.getId())) {
                    return allSelected;
                }
            }
        }

        allSelected = groupItems != null && !groupItems.isEmpty();

        return allSelected;
    }

    /**
     * Adds or removes every item id of the day's group and reports whether any of them changed.
     * For a group of three where two are already selected, selecting the group adds one id and
     * returns true.
     */
    private boolean setWholeGroupSelected(Long groupDate, boolean select) {
        final List<Item> groupItems = getGroupItems(groupDate);
        boolean modified = false;

        if (groupItems != null) {
            for (final Item item : groupItems) {
                modified |= select ? selection.add(item.getId()) : selection.remove(item.getId());
            }
        }

        if (refreshing == 0 && modified) {
            ActionListener listener = getViewHolderListener(ItemViewHolder.class);

            if (listener != null) {
                listener.onSelectionChanged();
            }
        }

        return modified;
    }

    /**
     * Groups items by day: the key is the millisecond time of the value CalendarUtils.getDayOfDate
     * returns for the item's date, so items of one day share a key. Items without a date all fall
     * into the group with key 0. The one Calendar is reused on every call.
     */
    private static class GroupKeyAdapter implements GroupedList.GroupKeyAdapter<Long, Item> {
        private final Calendar calendar = Calendar.getInstance();

        @Override
        public Long getGroupKey(Item data, int position, Long prevKey) {
            if (data.getDate() != null) {
                return CalendarUtils.getDayOfDate(data.getDate(), calendar).getTimeInMillis();
            } else {
                return 0L;
            }
        }
    }

    @InjectContent(
            R.layout.item_row
    )
    public class ItemViewHolder extends ButterKnifeViewHolder<Item, ActionListener> implements MultiselectViewHolder {
        private final Set<ItemAction> availableActions = EnumSet.noneOf(ItemAction.class);
        private final ItemValues itemValues = new ItemValues();
        /**
         * Drives the expandable message list inside the row; its expanded state is mirrored into
         * messageListExpansionState.
         */
        private final CollapsibleItemMessageListAdapter collapsibleMessageListAdapter;

        @BindView(R.id.slider) protected LayerSliderLayout slider;

        @BindView(R.id.multiselect_checkbox) protected CheckBox multiselectCheckbox;
        @BindViews({R.id.itemRow1, R.id.itemRow2, R.id.itemRow3}) protected View[] rows;
        @BindViews({R.id.itemLabel1, R.id.itemLabel2, R.id.itemLabel3}) protected TextView[] labels;
        @BindView(R.id.range_text) protected TextView rangeText;
        @BindView(R.id.unit_text) protected TextView unitText;
        @BindView(R.id.value_text) protected TextView valueText;
        @BindView(R.id.range_icon) protected View rangeIcon;

        @BindView(R.id.collapsibleMessageList) protected ViewGroup collapsibleMessageList;

        @BindView(R.id.account_text) protected TextView accountText;

        @BindView(R.id.button_unflag) protected IconButton unflagButton;
        @BindView(R.id.button_sync) protected IconButton syncButton;
        @BindView(R.id.button_mail) protected IconButton mailButton;
        @BindView(R.id.button_delete) protected IconButton deleteButton;
        @BindView(R.id.button_undelete) protected IconButton undeleteButton;
        @BindView(R.id.button_purge) protected IconButton purgeButton;

        public ItemViewHolder(View view) {
            super(view);

            collapsibleMessageListAdapter = new CollapsibleItemMessageListAdapter(collapsibleMessageList, context, itemManager);
            collapsibleMessageListAdapter.setOnListStateChangedListener(new CollapsibleMessageListAdapter.OnListStateChangedListener() {
                @Override
                public void onExpandedStateChanged(boolean expanded) {
                    // A change can arrive when no item is bound; it is ignored then.
                    if (getItem() != null) {
                        if (expanded) {
                            messageListExpansionState.add(getItem().getId());
                        } else {
                            messageListExpansionState.remove(getItem().getId());
                        }
                    }
                }
            });

            slider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener the tap only closes the slider. In multiselect mode it
                    // toggles the checkbox, whose own listener updates the selection, instead of
                    // opening the item.
                    if (getListener() != null) {
                        if (isMultiselectEnabled()) {
                            multiselectCheckbox.toggle();
                        } else {
                            getListener().onClick(itemView, getItem());
                        }
                    }

                    slider.close();
                }
            });

            unflagButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        getListener().onUnflag(itemView, getItem());
                    }

                    slider.close();
                }
            });

            syncButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        getListener().onSync(itemView, getItem());
                    }

                    slider.close();
                }
            });

            mailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        getListener().onSendMail(itemView, getItem());
                    }

                    slider.close();
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        getListener().onDelete(itemView, getItem());
                    }

                    slider.close();
                }
            });

            undeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        getListener().onUndelete(itemView, getItem());
                    }

                    slider.close();
                }
            });

            purgeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        getListener().onPurge(itemView, getItem());
                    }

                    slider.close();
                }
            });

            // Ignores changes made by refresh itself; for user changes it updates the selection
            // and redraws this row only if the selection actually changed.
            multiselectCheckbox.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (refreshing == 0) {
                        final Item item = getItem();

                        if ((item != null) && (item.getId() != null)) {
                            if (setSelected(item.getId(), isChecked)) {
                                itemView.setSelected(isChecked);
                                refresh();
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void bind(Item item, int position) {
            // The item's remote id serves as the shared-element transition name for this row.
            ViewCompat.setTransitionName(itemView, item.getRemoteId());
            // The row matching activeItemId is activated and gets a transition once; clearing
            // activeItemId stops later rebinds from repeating it.
            itemView.setActivated(Objects.equals(getItem().getId(), activeItemId));

            if (itemView.isActivated()) {
                ViewUtils.startTransition(itemView);
                activeItemId = null;
            }

            // The account is only passed to the label builders when there are two or more
            // non-deleted accounts; with one account it stays null and no ABANINJA-specific labels
            // or actions apply.
            final AbaCliKAccount account = accountManager.loadAllNonDeleted().size() >= 2 ? item.getAccount() : null;

            labels[0].setText(ItemUtils.makeLabel1(item, account != null && account.getTypeEnum() == AbaCliKAccount.Type.ABANINJA, context));
            labels[1].setText(ItemUtils.makeLabel2(item, context));
            labels[2].setText(ItemUtils.makeLabel3(item, account != null && account.getTypeEnum() == AbaCliKAccount.Type.ABANINJA, context));

            // The first row shows only when its label is non-empty and, if settings exist,
            // isProjIsTimeControl(false) returns false.
            rows[0].setVisibility((labels[0].getText().length() > 0) && (abacusSettings == null || !abacusSettings.isProjIsTimeControl(false)) ? View.VISIBLE : View.GONE);
            rows[2].setVisibility(labels[2].getText().length() > 0 ? View.VISIBLE : View.GONE);

            // The action set is rebuilt on every bind because holders are reused for other items.
            availableActions.clear();
            availableActions.addAll(itemActionUtils.getActions(item));
            // ABANINJA account items always offer DELETE, whatever getActions returned.
            if (account != null && account.getTypeEnum() != null && account.getTypeEnum() == AbaCliKAccount.Type.ABANINJA){
                if (!availableActions.contains(ItemAction.DELETE)){
                    availableActions.add(ItemAction.DELETE);
                }
            }

            // Calls this holder's own refresh, not the adapter's; registering in viewHolders
            // afterwards lets later adapter refreshes reach this row until it is recycled.
            refresh();

            viewHolders.add(this);
        }

        @Override
        public void refresh() {
            // Raised before anything else so the setChecked call below does not run the checkbox
            // listener as if the user had clicked.
            ++refreshing;

            try {
                final Item item = getItem();
                itemManager.readItemValues(itemValues, item);

                // Restores the expanded or collapsed message list recorded for this item id.
                collapsibleMessageListAdapter.setMessagesOfItem(item, messageListExpansionState.contains(item.getId()), false);

                Object tag = null;
                AbaCliKAccount.Type accountType = null;

                if (item != null) {
                    if (item.getAccount() != null) {
                        accountType = item.getAccount().getTypeEnum();
                        tag = accountType;
                    }

                    // Whenever an item is bound the tag ends up as its id, replacing the account
                    // type set above; the tag only decides whether the checkbox is enabled and
                    // whether the row counts as selected.
                    tag = item.getId();
                }

                final boolean multiselect = isMultiselectEnabled();
                final boolean selected = (tag != null) && getSelection().contains(tag);

                // The checkbox is enabled only for an item and shown only in multiselect mode.
                updateViewState(multiselectCheckbox, tag != null, multiselect);

                multiselectCheckbox.setChecked(selected);
                itemView.setSelected(selected);

                rangeText.setText(itemValues.rangeStr);
                valueText.setText(itemValues.quantityStr);
                unitText.setText(itemValues.unitStr);

                // The range icon follows the range text, so both hide together when the text is
                // empty.
                rangeIcon.setVisibility(rangeText.getText().length() > 0 ? View.VISIBLE : View.GONE);
                rangeText.setVisibility(rangeText.getText().length() > 0 ? View.VISIBLE : View.GONE);
                unitText.setVisibility(unitText.getText().length() > 0 ? View.VISIBLE : View.GONE);

                updateButtonState(unflagButton, availableActions, ItemAction.UNFLAG);
                updateButtonState(syncButton, availableActions, ItemAction.FLAG);
                // The mail action shows only when the item's account type is known and not remote.
                updateButtonState(mailButton, availableActions, ItemAction.MAIL, accountType != null && !accountType.remote);
                updateButtonState(deleteButton, availableActions, ItemAction.DELETE);
                updateButtonState(undeleteButton, availableActions, ItemAction.UNDELETE);
                updateButtonState(purgeButton, availableActions, ItemAction.PURGE);
            } finally {
                --refreshing;
            }
        }

        private void updateButtonState(View button, Set<ItemAction> available, ItemAction flag, boolean isVisible) {
            // In multiselect mode all action buttons are hidden and disabled, whatever actions the
            // item offers.
            final boolean show = isVisible && !isMultiselectEnabled() && available.contains(flag);

            updateViewState(button, show, show);
        }

        private void updateButtonState(View button, Set<ItemAction> available, ItemAction flag) {
            updateButtonState(button, available, flag, true);
        }

        @Override
        public void recycle() {
            viewHolders.remove(this);
            // Resets the slider so a reused row does not appear with its actions opened.
            slider.reset();

            super.recycle();
        }

        private void updateViewState(View view, boolean enabled, boolean visible) {
            view.setEnabled(enabled);
            // Visibility goes through the slider, which owns these child views, rather than
            // through setVisibility.
            slider.toggleChild(view, visible);
        }
    }

    @InjectContent(
            R.layout.item_row_header
    )
    public class ItemGroupViewHolder extends ButterKnifeViewHolder<Long, Void> implements MultiselectViewHolder {
        private final ItemValues itemValues = new ItemValues();
        private final Format dateFormat;

        /**
         * Day key of the bound group, used to look up its items; null until the first bind.
         */
        private Long groupDate;

        @BindView(R.id.multiselect_checkbox) CheckBox multiselectCheckbox;
        @BindView(R.id.label_text) TextView labelText;
        @BindView(R.id.amount_text) TextView amountText;
        @BindView(R.id.unit_text) TextView unitText;

        public ItemGroupViewHolder(View view) {
            super(view);

            final Context context = view.getContext();

            dateFormat = DateFormat.getLongDateFormat(context);
        }

        @Override
        public void bind(Long data, int position) {
            this.groupDate = data;

            // The key is milliseconds, so the long date format turns it into the header text; key
            // 0 renders as the date of time zero.
            labelText.setText(dateFormat.format(data));
            // Registered before the refresh so later adapter refreshes reach this header too.
            viewHolders.add(this);

            refresh();
        }

        @Override
        public void refresh() {
            ++refreshing;

            try {
                final boolean multiselect = isMultiselectEnabled();
                final boolean selected = isWholeGroupSelected(groupDate);

                updateViewState(multiselectCheckbox, groupDate != null, multiselect);
                // The header only takes clicks in multiselect mode, where a click toggles the
                // group checkbox.
                itemView.setClickable(multiselect);
                itemView.setSelected(selected);
                multiselectCheckbox.setChecked(selected);

                final List<Item> groupItems = getGroupItems(groupDate);
                long duration = 0L;
                int countTimeItems = 0;
                boolean hasRunningTimers = false;

                // Sums time-based items only: an item counts with its timer total if it has at
                // least one timespan and a non-negative total, else with its quantity, and is
                // skipped if it has neither. For timer totals 3600 and 1800 plus a non-temporal
                // item, duration is 5400 and countTimeItems is 2.
                if (groupItems != null) {
                    for (final Item item : groupItems) {
                        final Unit.Type unitType = Unit.Type.forCode(item.getQuantityUnitCode());

                        if ((unitType != null) && unitType.temporal) {
                            itemManager.readItemValues(itemValues, item);

                            if ((itemValues.timerStats.totalTimespanCount > 0) && (itemValues.timerStats.totalTimespanDuration >= 0)) {
                                duration += itemValues.timerStats.totalTimespanDuration;
                                // One running timer anywhere in the group switches the header to
                                // the hours-minutes-seconds format.
                                hasRunningTimers |= (itemValues.timerStats.activeTimespanCount > 0);
                            } else if (item.getQuantity() != null) {
                                duration += item.getQuantity();
                            } else {
                                continue;
                            }

                            ++countTimeItems;
                        }
                    }
                }

                // With no counted items or a negative total the amount and unit are hidden and
                // cleared.
                if ((countTimeItems > 0) && (duration >= 0L)) {
                    final FixedPointConverter<CharSequence, Long> unitConverter = hasRunningTimers ?
                            Convert.DURATION_CONVERTER_HH_MM_SS :
                            itemManager.getUnitConverter(itemManager.getDefaultHourUnit());
                    final CharSequence converted = (CharSequence) unitConverter.convertBack(duration, null);

                    amountText.setText(converted);
                    // The label always comes from the default hour unit, even when the HH:MM:SS
                    // converter formatted the amount.
                    unitText.setText(itemManager.getDefaultHourUnit().getLabel());

                    amountText.setVisibility(View.VISIBLE);
                    unitText.setVisibility(View.VISIBLE);
                } else {
                    amountText.setVisibility(View.GONE);
                    unitText.setVisibility(View.GONE);

                    amountText.setText(null);
                    unitText.setText(null);
                }
            } finally {
                --refreshing;
            }
        }

        @OnClick(R.id.item_header)
        public void onItemViewClicked() {
            if (isMultiselectEnabled()) {
                multiselectCheckbox.toggle();
            }
        }

        @OnCheckedChanged(R.id.multiselect_checkbox)
        public void onMultiselectCheckboxCheckedChanged(boolean checked) {
            // Ignores checkbox changes made by refresh; a user change selects or deselects every
            // item of the day and then redraws this header.
            if (refreshing == 0) {
                setWholeGroupSelected(groupDate, checked);
                refresh();
            }
        }

        @Override
        public void recycle() {
            viewHolders.remove(this);

            super.recycle();
        }

        private void updateViewState(View view, boolean enabled, boolean visible) {
            view.setEnabled(enabled);
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Common face of both holders so the adapter's refresh can redraw them without knowing which
     * kind each is.
     */
    private interface MultiselectViewHolder {
        void refresh();
    }

    public interface ActionListener {
        void onFlag(View view, Item item);

        void onUnflag(View view, Item item);
        void onDelete(View view, Item item);
        void onUndelete(View view, Item item);
        void onPurge(View view, Item item);
        void onSync(View view, Item item);
        void onSendMail(View view, Item item);
        void onEdit(View view, Item item);
        void onClick(View view, Item item);
        void onLongClick(View view, Item item);

        /**
         * Called after setSelected or setWholeGroupSelected actually changed the selection outside
         * a refresh.
         */
        void onSelectionChanged();
    }
}
