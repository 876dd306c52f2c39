/*
 * Shows the expenses of one trip, grouped by trip day, and lets the user add, edit, delete, mail
 * and re-tariff them. makeIntent stores the trip id, and onCreate loads the trip from that id.
 * onCreate also builds a TripItemListAdapter wired to a day-level GroupListener and a per-item
 * ItemListener; createLoader fills that adapter through tripItemManager. Pickers started for a
 * result come back through the @OnActivityResult methods matching their request code, with a
 * user-data Bundle carrying the item id or the day date. Most changes end with refresh() so the
 * list reloads from the managers.
 */
package ch.abacus.android.abaclik2.activity.trip;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;

import androidx.core.widget.ImageViewCompat;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncAdapterLoader;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorListActivity;
import ch.abacus.android.abaclik2.activity.expense.ExpenseDetailsActivity;
import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity;
import ch.abacus.android.abaclik2.activity.item.filter.EnumeratorFilter;
import ch.abacus.android.abaclik2.activity.item.tasks.MailReport;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.Trip;
import ch.abacus.android.abaclik2.data.TripDay;
import ch.abacus.android.abaclik2.manager.TripDayManager;
import ch.abacus.android.abaclik2.manager.TripItemManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.persistence.conversion.TripExpenseCategoryHelper;
import ch.abacus.android.abaclik2.util.ItemAction;
import ch.abacus.android.abaclik2.util.ItemActionUtils;
import ch.abacus.android.abaclik2.util.TripAction;
import ch.abacus.android.abaclik2.util.TripActionUtils;
import ch.abacus.android.abaclik2.util.TripDateUtils;
import ch.abacus.android.lib.annotation.OnActivityResult;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.lib.viewmodel.Visitor;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.base.Verify;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.greenrobot.greendao.query.QueryBuilder;
import org.koin.java.KoinJavaComponent;

public class TripItemListActivity extends ListActivity<Item> {

    protected static final int REQUEST_CHANGE_TARIFF = 1;

    protected static final int REQUEST_TRANSFER = 2;

    protected static final int REQUEST_OPEN_ITEM = 3;

    protected static final int REQUEST_CREATE_ITEM = 4;

    /**
     * Prefix for the extra and user-data keys below; it is also sent as EXTRA_CALLER to the item
     * details screen.
     */
    public static final String TAG = TripDetailsActivity.class.getName();

    /**
     * makeIntent writes the trip id under this key, and every loader helper reads it back with -1
     * marking a missing value.
     */
    private static final String EXTRA_TRIP_ID = TAG + ":tripId";

    /**
     * Carries the trip-day date from the day-level onEdit picker to transfer.
     */
    private static final String USER_DATA_DATE = TAG + ":date";

    /**
     * Carries the flat item's id from onEditItem to changeTariff.
     */
    private static final String USER_DATA_ITEM_ID = TAG + ":itemId";

    /**
     * Collaborators are fetched from the Koin container when the instance is constructed, before
     * onCreate runs.
     */
    public ItemActionUtils itemActionUtils = KoinJavaComponent.get(ItemActionUtils.class);

    public MailReport mailReport = KoinJavaComponent.get(MailReport.class);

    public TripActionUtils tripActionUtils = KoinJavaComponent.get(TripActionUtils.class);

    public TripManager tripManager = KoinJavaComponent.get(TripManager.class);

    public TripDayManager tripDayManager = KoinJavaComponent.get(TripDayManager.class);

    public TripItemManager tripItemManager = KoinJavaComponent.get(TripItemManager.class);

    private FloatingActionButton fab;

    /**
     * Assigned only in onCreate; the adapter callbacks, onAddNewItem and the loader all read this
     * instance.
     */
    private Trip trip;

    /**
     * Keeps the activated item id used by onStart, onItemClosed and setActivatedElement.
     */
    private TripItemListAdapter tripItemListAdapter;

    /**
     * Handles the tariff picker opened by onEditItem for a flat item. A cancelled picker leaves
     * the item untouched. A missing item id or empty selection makes Verify throw VerifyException.
     * Unlike transfer, this method does not call refresh itself.
     */
    @OnActivityResult(REQUEST_CHANGE_TARIFF)
    public void changeTariff(final int resultCode, final Intent data, final Bundle userData) {

        if (resultCode != RESULT_OK) {
            return;
        }
        final long itemId = userData.getLong(USER_DATA_ITEM_ID, -1);
        Verify.verify(itemId != -1);

        final Long tariffId = EnumeratorListActivity.getSelectedId(data);
        Verify.verifyNotNull(tariffId);

        tripItemManager.changeTariff(itemId, tariffId);
    }

    /**
     * Extends the base actions with expand-all and collapse-all. Both change the stored expansion
     * state of every day of the trip, then refresh so the adapter redraws with that state. Both
     * are marked as not always visible.
     */
    @Override
    protected List<Action> getActions() {
        final List<Action> actions = new ArrayList<>(super.getActions());

        // The trip id is read from the intent here rather than from the trip field, so this works
        // even before onCreate has assigned that field.
        final long tripId = getIntent().getLongExtra(EXTRA_TRIP_ID, -1);
        Verify.verify(tripId != -1);

        final Action expandAll = new Action(null, R.string.action_expand_all, () -> {
            tripDayManager.expandAll(tripId);
            refresh();
        });
        expandAll.setAlwaysVisible(false);
        actions.add(expandAll);

        final Action collapseAll = new Action(null, R.string.action_collapse_all, () -> {
            tripDayManager.collapseAll(tripId);
            refresh();
        });
        collapseAll.setAlwaysVisible(false);
        actions.add(collapseAll);

        return actions;
    }

    /**
     * Verify fails fast when the activity was started without the extra written by makeIntent.
     */
    private Trip loadTrip() {
        final long tripId = getIntent().getLongExtra(EXTRA_TRIP_ID, -1);
        Verify.verify(tripId != -1);

        return tripManager.loadByIdOrThrow(tripId);
    }

    /**
     * Day-level callbacks receive a date rather than an id, so they resolve the TripDay for that
     * date within the current trip through this method.
     */
    private TripDay loadTripDay(final Date date) {
        final long tripId = getIntent().getLongExtra(EXTRA_TRIP_ID, -1);
        Verify.verify(tripId != -1);

        return tripDayManager.loadByDateAndTrip(date, tripId);
    }

    /**
     * Edit, delete, refresh and search are always enabled, while create is added only when the
     * trip allows EDIT_ITEMS. For example, a trip whose actions lack EDIT_ITEMS opens with no
     * create mode, so adding is not offered through that mode. The trip name becomes the screen
     * title.
     */
    public static Intent makeIntent(final Context parent, final Trip trip, final Set<TripAction> tripActions) {
        final Intent intent = new Intent(parent, TripItemListActivity.class);
        intent.putExtra(EXTRA_TRIP_ID, trip.getId());
        intent.putExtra(ListActivity.EXTRA_MODE, (tripActions.contains(TripAction.EDIT_ITEMS) ? MODE_CREATE : 0) | MODE_DELETE | MODE_EDIT | MODE_REFRESH | MODE_SEARCH);
        intent.putExtra(AbaCliKActivity.EXTRA_TITLE, trip.getName());
        return intent;
    }

    /**
     * Starts a new trip expense that is not tied to any day, so no EXTRA_DATE is sent. The screen
     * is opened with plain startActivity, so no result comes back here.
     */
    @Override
    protected void onAddNewItem(final String pattern) {
        final Intent intent = ItemDetailsActivity.createNewItemIntent(this, trip.getAccountId(), Item.Type.TRIP_EXPENSE, trip.getAccount().getBusiness(), true, false, false);
        intent.putExtra(AbaCliKActivity.EXTRA_CALLER, TAG);
        intent.putExtra(ActivityUtils.EXTRA_THEME, R.style.activityTheme_section_trips);
        intent.putExtra(ExpenseDetailsActivity.EXTRA_TRIP_ID, trip.getId());
        startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fab = findViewById(R.id.fab);
        fab.setVisibility(View.VISIBLE);
        fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.primary_trips)));
        ImageViewCompat.setImageTintList(fab, ColorStateList.valueOf(getResources().getColor(R.color.white)));
        // The floating button behaves like the list's own add action and passes an empty search
        // pattern.
        fab.setOnClickListener(v -> onAddNewItem(""));

        final Bundle extras = getIntent().getExtras();

        // The trip must be loaded before the adapter is built, because the adapter and every
        // callback below read it.
        trip = loadTrip();

        setListContent(
                tripItemListAdapter = new TripItemListAdapter(this,
                                                              trip,
                                                              itemManager,
                                                              date -> {
                                                                  // Called with the date of a collapsed day; it
                                                                  // expands that day in storage and reloads the list.
                                                                  tripDayManager.expand(loadTripDay(date).getId());
                                                                  refresh();
                                                              }, new TripItemListAdapter.GroupListener() {

                    // Builds the same new-expense intent as onAddNewItem, plus the day's date. A
                    // null categoryGuid sends no category extra. A guid with no matching
                    // enumerator sends -1 as the category id.
                    private void add(final Date date, final String categoryGuid) {
                        final Intent intent = ItemDetailsActivity.createNewItemIntent(TripItemListActivity.this, trip.getAccountId(), Item.Type.TRIP_EXPENSE, trip.getAccount().getBusiness(), true, false, false);
                        intent.putExtra(AbaCliKActivity.EXTRA_CALLER, TAG);
                        intent.putExtra(ActivityUtils.EXTRA_THEME, R.style.activityTheme_section_trips);
                        intent.putExtra(ItemDetailsActivity.EXTRA_DATE, date);
                        intent.putExtra(ExpenseDetailsActivity.EXTRA_TRIP_ID, trip.getId());

                        if (categoryGuid != null) {
                            final Enumerator category = getFirstEnumeratorBasedOnCategory(categoryGuid);
                            intent.putExtra(ExpenseDetailsActivity.EXTRA_CATEGORY_ID, category != null ? category.getId() : -1);
                        }

                        startActivity(intent);
                    }

                    // Loads the current account's enumerators of type TRIP_EXPENSE_TYPE and
                    // returns the first one, in query order, that passes the
                    // TripExpenseCategoryHelper test paired with the given identifier. An unknown
                    // identifier, or no match, gives null. The account comes from accountManager,
                    // not from the trip.
                    private Enumerator getFirstEnumeratorBasedOnCategory(final String categoryGuid) {
                        final QueryBuilder<Enumerator> queryBuilder = daoSession.getEnumeratorDao().queryBuilder();
                        queryBuilder.where(EnumeratorDao.Properties.AccountId.eq(accountManager.getCurrentAccountId()),
                                           EnumeratorDao.Properties.Type.eq(Enumerator.Type.TRIP_EXPENSE_TYPE.id));

                        final List<Enumerator> categories = queryBuilder.list();

                        switch (categoryGuid) {
                            case "{17570A79-3FF7-4022-B289-11D3BBC37BAB}":

                                for (final Enumerator category : categories) {
                                    if (TripExpenseCategoryHelper.isBreakfast(category.getTripExpenseCategories())) {
                                        return category;
                                    }
                                }
                                break;

                            case "{0F37DC1B-BA79-47F7-BC43-B467B71FA2D1}":

                                for (final Enumerator category : categories) {
                                    if (TripExpenseCategoryHelper.isLunch(category.getTripExpenseCategories())) {
                                        return category;
                                    }
                                }
                                break;

                            case "{35572EF8-6AE3-46CF-AB2B-0233D54F2753}":

                                for (final Enumerator category : categories) {
                                    if (TripExpenseCategoryHelper.isDinner(category.getTripExpenseCategories())) {
                                        return category;
                                    }
                                }
                                break;

                            case "{986FDBC6-909B-47EA-B527-AE301C0ED0E6}":

                                for (final Enumerator category : categories) {
                                    if (TripExpenseCategoryHelper.isLodging(category.getTripExpenseCategories())) {
                                        return category;
                                    }
                                }
                                break;

                            default:
                        }

                        return null;
                    }

                    @Override
                    public boolean isEditable() {
                        // Day-level actions are offered only when the trip's actions include
                        // EDIT_ITEMS.
                        return tripActionUtils.getActions(trip).contains(TripAction.EDIT_ITEMS);
                    }

                    @Override
                    public void onAdd(final Date date) {
                        add(date, null);
                    }

                    // Presets the new expense time to 07:00 on that day and then switches the
                    // day's breakfast flag off. The lunch and dinner variants use 12:00 and 19:00,
                    // and lodging keeps the date unchanged. The switch is ignored when the trip
                    // does not support tariffs.
                    @Override
                    public void onAddBreakfast(final Date date) {
                        add(TripDateUtils.setTime(date, 7, 0), "{17570A79-3FF7-4022-B289-11D3BBC37BAB}");
                        onToggleBreakfast(date, false);
                    }

                    @Override
                    public void onAddDinner(final Date date) {
                        add(TripDateUtils.setTime(date, 19, 0), "{35572EF8-6AE3-46CF-AB2B-0233D54F2753}");
                        onToggleDinner(date, false);
                    }

                    @Override
                    public void onAddLodging(final Date date) {
                        add(date, "{986FDBC6-909B-47EA-B527-AE301C0ED0E6}");
                        onToggleLodging(date, false);
                    }

                    @Override
                    public void onAddLunch(final Date date) {
                        add(TripDateUtils.setTime(date, 12, 0), "{0F37DC1B-BA79-47F7-BC43-B467B71FA2D1}");
                        onToggleLunch(date, false);
                    }

                    // Opens a list of the account's non-deleted, non-predefined tariffs. The
                    // chosen tariff returns through REQUEST_TRANSFER to transfer, with the day's
                    // date kept in user data.
                    @Override
                    public void onEdit(final Date date) {

                        final EnumeratorFilter enumeratorFilter = new EnumeratorFilter();
                        enumeratorFilter.inAccount(trip.getAccount());
                        enumeratorFilter.inEnumeration(Enumerator.Type.TARIFF);
                        enumeratorFilter.deleted(false);
                        enumeratorFilter.predefined(false);

                        final Intent intent = EnumeratorListActivity.createIntent(
                                TripItemListActivity.this,
                                preferenceManager, DEFAULT_SELECTION_MODE, null, null, enumeratorFilter);

                        // Compares the stored trip-mode preference with the Germany id. A missing
                        // preference compares unequal, which selects the default labels and hints.
                        final boolean isGermanMode = getString(R.string.pref_id_trip_mode_germany).equals(preferenceManager.get(R.string.pref_key_trip_mode));

                        intent.putExtra(ListActivity.EXTRA_CREATE_LABEL, isGermanMode ? R.string.label_create_tariff_germany : R.string.label_create_tariff);
                        intent.putExtra(ListActivity.EXTRA_SEARCH_HINT, isGermanMode ? R.string.hint_search_tariff_germany : R.string.hint_search_tariff);

                        final Bundle userData = new Bundle();
                        userData.putSerializable(USER_DATA_DATE, date);

                        startActivityForResultWithUserData(intent, REQUEST_TRANSFER, null, userData);
                    }

                    // Each toggle does nothing unless the trip supports tariffs. Otherwise it
                    // loads the day for the date, stores the flag and reloads.
                    @Override
                    public void onToggleBreakfast(final Date date, final boolean enabled) {
                        if (trip.getSupportTariff()) {
                            final TripDay tripDay = loadTripDay(date);
                            tripDayManager.toggleBreakfast(tripDay.getId(), enabled);
                            refresh();
                        }
                    }

                    @Override
                    public void onToggleDinner(final Date date, final boolean enabled) {
                        if (trip.getSupportTariff()) {
                            final TripDay tripDay = loadTripDay(date);
                            tripDayManager.toggleDinner(tripDay.getId(), enabled);
                            refresh();
                        }
                    }

                    @Override
                    public void onToggleLodging(final Date date, final boolean enabled) {
                        if (trip.getSupportTariff()) {
                            final TripDay tripDay = loadTripDay(date);
                            tripDayManager.toggleLodging(tripDay.getId(), enabled);
                            refresh();
                        }
                    }

                    @Override
                    public void onToggleLunch(final Date date, final boolean enabled) {
                        if (trip.getSupportTariff()) {
                            final TripDay tripDay = loadTripDay(date);
                            tripDayManager.toggleLunch(tripDay.getId(), enabled);
                            refresh();
                        }
                    }
                }, new TripItemListAdapter.ItemListener() {

                    @Override
                    public boolean isDeleteable(final Item item) {
                        // Deleting needs both the trip-level EDIT_ITEMS action and the item-level
                        // DELETE action. isEditable applies the same rule with EDIT.
                        return tripActionUtils.getActions(trip).contains(TripAction.EDIT_ITEMS) && 
                               itemActionUtils.getActions(item).contains(ItemAction.DELETE);
                    }

                    @Override
                    public boolean isEditable(final Item item) {
                        return tripActionUtils.getActions(trip).contains(TripAction.EDIT_ITEMS) && 
                               itemActionUtils.getActions(item).contains(ItemAction.EDIT);
                    }

                    @Override
                    public void onClick(final View v, final Item item) {
                        itemClicked(v, item);
                    }

                    @Override
                    public void onDelete(final Item item) {
                        onDeleteItem(item);
                    }

                    @Override
                    public void onEdit(final View v, final Item item) {
                        onEditItem(v, item);
                    }

                    @Override
                    public void onMail(final Item item) {
                        // Mails a report covering only this one item's id.
                        mailReport.send(TripItemListActivity.this, Collections.singleton(item.getId()));
                    }
                }),
                null);

        // Restores the item to highlight from EXTRA_ACTIVATED_ITEM; a missing value gives null,
        // which means no highlight.
        tripItemListAdapter.setActivatedItemId((Long) extras.getSerializable(ListActivity.EXTRA_ACTIVATED_ITEM));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Re-applies and scrolls to the highlighted item each time the activity starts.
        setActivatedElement(tripItemListAdapter.getActivatedItemId(), true);
    }

    /**
     * Flat items are never deleted. Instead, the matching day flag (breakfast, lunch, dinner or
     * lodging) is set from the item's disabled flag, chosen by the expense type's global id. A
     * flat item whose type id is not one of those four throws AssertionError. Other items are
     * deleted through itemManager. Both paths reload the list.
     */
    @Override
    protected void onDeleteItem(final Item item) {
        if (item.getFlat()) {
            // Flat items are expected to belong to a trip day, because its id is read without a
            // null check.
            final long tripDayId = item.getTripDay().getId();
            switch (item.getExpenseType().getGlobalId()) {
                case "{17570A79-3FF7-4022-B289-11D3BBC37BAB}":
                    tripDayManager.toggleBreakfast(tripDayId, item.getDisabled());
                    break;

                case "{0F37DC1B-BA79-47F7-BC43-B467B71FA2D1}":
                    tripDayManager.toggleLunch(tripDayId, item.getDisabled());
                    break;

                case "{35572EF8-6AE3-46CF-AB2B-0233D54F2753}":
                    tripDayManager.toggleDinner(tripDayId, item.getDisabled());
                    break;

                case "{986FDBC6-909B-47EA-B527-AE301C0ED0E6}":
                    tripDayManager.toggleLodging(tripDayId, item.getDisabled());
                    break;

                default:
                    throw new AssertionError();
            }
        } else {
            itemManager.delete(item);
        }
        refresh();
    }

    @Override
    protected void onEditItem(final View v, final Item item) {

        // A flat item opens the predefined tariff picker, and its result goes to changeTariff with
        // the item id in user data. Any other item opens the item details screen and reports back
        // through REQUEST_OPEN_ITEM.
        if (item.getFlat()) {

            final EnumeratorFilter enumeratorFilter = new EnumeratorFilter();
            enumeratorFilter.inAccount(item.getAccount());
            enumeratorFilter.inEnumeration(Enumerator.Type.TARIFF);
            enumeratorFilter.deleted(false);
            // Unlike the day-level onEdit, this picker lists predefined tariffs only.
            enumeratorFilter.predefined(true);

            final Intent intent = EnumeratorListActivity.createIntent(
                    this,
                    preferenceManager, DEFAULT_SELECTION_MODE, null, null, enumeratorFilter);

            final boolean isGermanMode = getString(R.string.pref_id_trip_mode_germany).equals(preferenceManager.get(R.string.pref_key_trip_mode));

            intent.putExtra(ListActivity.EXTRA_CREATE_LABEL, isGermanMode ? R.string.label_create_tariff_germany : R.string.label_create_tariff);
            intent.putExtra(ListActivity.EXTRA_SEARCH_HINT, isGermanMode ? R.string.hint_search_tariff_germany : R.string.hint_search_tariff);

            final Bundle userData = new Bundle();
            userData.putLong(USER_DATA_ITEM_ID, item.getId());

            startActivityForResultWithUserData(intent, REQUEST_CHANGE_TARIFF, null, userData);
        } else {
            final Intent intent = ItemDetailsActivity.createEditIntent(this, item, v);
            intent.putExtra(AbaCliKActivity.EXTRA_CALLER, TAG);
            intent.putExtra(ActivityUtils.EXTRA_THEME, R.style.activityTheme_section_trips);
            startActivityForResult(intent, REQUEST_OPEN_ITEM);
        }
    }

    @Override
    protected AsyncLoader<?> createLoader(final String searchQuery) {
        // The loader fills tripItemListAdapter and passes the search text unchanged to
        // tripItemManager, which does the filtering for this trip.
        return new AsyncAdapterLoader<Item>(listView, tripItemListAdapter) {

            @Override
            public List<Item> load(final TaskCallbacks taskCallbacks) throws Exception {
                return tripItemManager.findByTripAndPattern(trip, searchQuery);
            }
        };
    }

    /**
     * Applies the tariff chosen in the day-level picker to the day stored under USER_DATA_DATE,
     * then reloads. A cancelled picker changes nothing. A missing date or selection makes Verify
     * throw VerifyException.
     */
    @OnActivityResult(REQUEST_TRANSFER)
    public void transfer(final int resultCode, final Intent data, final Bundle userData) {

        if (resultCode != RESULT_OK) {
            return;
        }

        final Date date = (Date) userData.getSerializable(USER_DATA_DATE);
        Verify.verifyNotNull(date);

        final Long tariffId = EnumeratorListActivity.getSelectedId(data);
        Verify.verifyNotNull(tariffId);

        tripDayManager.transfer(loadTripDay(date).getId(), tariffId);
        refresh();
    }

    /**
     * Runs for both item-detail request codes whatever the result code is. Null data gives a null
     * id, which clears the highlight. Otherwise the returned item id is highlighted and scrolled
     * to.
     */
    @OnActivityResult({REQUEST_OPEN_ITEM, REQUEST_CREATE_ITEM})
    public void onItemClosed(final int resultCode, final Intent data) {
        final Long elementId = data != null ? (Long) data.getSerializableExtra(ItemDetailsActivity.RESULT_EXTRA_ITEM_ID) : null;
        setActivatedElement(elementId, true);
    }

    /**
     * Stores the id in the adapter first, so the highlight is set even when scroll is false.
     * Scrolling moves to the first item whose id equals elementId, and it animates only when
     * isResumedCompat reports the activity as resumed.
     */
    public void setActivatedElement(final Long elementId, final boolean scroll) {
        tripItemListAdapter.setActivatedItemId(elementId);
        if (scroll) {
            final boolean animation = isResumedCompat();
            scrollToFirstMatching(tripItemListAdapter, new Visitor<Item>() {

                @Override
                public boolean visit(final Item item) {
                    return Objects.equals(item.getId(), elementId);
                }
            }, true, animation);
        }
    }
}
