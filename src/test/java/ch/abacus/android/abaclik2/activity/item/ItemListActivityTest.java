package ch.abacus.android.abaclik2.activity.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.Screens;
import ch.abacus.android.abaclik2.activity.Taps;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilterEntry;
import ch.abacus.android.abaclik2.dashboard.AbaCliKTileProvider;
import ch.abacus.android.abaclik2.dashboard.DashboardTile;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik3.modules.absences.AbsenceDetailsActivity;
import ch.abacus.android.abaclik3.modules.expenses.ListPeriodFilterDialog;
import ch.abacus.android.abainbox.InboxAccounts;
import ch.abacus.android.lib.manager.task.TaskManager;

import org.greenrobot.greendao.database.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemListActivityTest {

    /** A new activity of the current account, stored as the activity form stores it. */
    public static Item storedActivity() {
        ItemManager items = KoinJavaComponent.get(ItemManager.class);
        Item item = new Item();
        item.setAccount(KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccount());
        item.setRemoteId(java.util.UUID.randomUUID().toString());
        item.setTypeEnum(Item.Type.ACTIVITY);
        item.setStatusEnum(Item.Status.CREATED);
        item.setDate(new Date());
        item.setQuantityUnitCode(items.getDefaultUnit(Item.Type.ACTIVITY).getType().code);
        items.insertOrUpdate(item, null);
        return item;
    }

    /** The activities tile opens the item list; a row opens the item's form, its delete button deletes it. */
    @Test
    public void tileListEditsAndDeletesItem() {
        Item item = storedActivity();

        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        tile(inbox.findViewById(R.id.dashboard), AbaCliKTileProvider.ID_ACTIVITIES).performClick();
        Intent started = shadowOf(inbox).getNextStartedActivity();
        ActivityController<ItemListActivity> screen = Robolectric.buildActivity(ItemListActivity.class, started).setup();
        ItemListActivity list = screen.get();

        View row = rowOf(list, item);
        row.findViewById(R.id.slider).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(item.getId(), edit.getSerializableExtra(ItemDetailsActivity.EXTRA_ITEM_ID));

        row.findViewById(R.id.button_delete).performClick();
        assertTrue(KoinJavaComponent.get(DaoSession.class).getItemDao().load(item.getId()).getDeleted());
        close(screen);
    }

    /** A refused activity's row shows the count of its violations; a tap on that header shows their text. */
    @Test
    public void refusedRowShowsItsMessagesOnTap() {
        Item item = storedActivity();
        item.setStatusEnum(Item.Status.REMOTE_FAILED);
        item.setValidationError("[{\"property\":\"/activityType\",\"severity\":\"ERROR\",\"nonLocalizedMessage\":\"activityType is required\"}]");
        KoinJavaComponent.get(DaoSession.class).getItemDao().update(item);

        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        tile(inbox.findViewById(R.id.dashboard), AbaCliKTileProvider.ID_ACTIVITIES).performClick();
        ActivityController<ItemListActivity> screen = Robolectric.buildActivity(ItemListActivity.class, shadowOf(inbox).getNextStartedActivity()).setup();
        View row = rowOf(screen.get(), item);
        // one violation, one message
        assertTrue(Screens.texts(row), Screens.texts(row).contains("[1 message]"));
        assertFalse(Screens.texts(row).contains("activityType is required"));

        Screens.click(row.findViewById(R.id.collapsibleMessageListHeader));
        assertTrue(Screens.texts(row), Screens.texts(row).contains("activityType is required"));
        close(screen);
    }

    /** The activities list opens on its pending items and says so; its switch stays shown after going to the completed ones and back. */
    @Test
    public void headerNamesTheListAndKeepsItsSwitch() {
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        tile(inbox.findViewById(R.id.dashboard), AbaCliKTileProvider.ID_ACTIVITIES).performClick();
        ActivityController<ItemListActivity> screen = Robolectric.buildActivity(ItemListActivity.class, shadowOf(inbox).getNextStartedActivity()).setup();
        String header = Screens.texts(screen.get().findViewById(R.id.headerView));
        assertTrue(header, header.contains("[Pending]"));

        Taps.tap(screen.get().findViewById(R.id.reportListIcon));
        Taps.tap(screen.get().findViewById(R.id.feedListIcon));
        assertTrue(screen.get().findViewById(R.id.reportListIcon).isShown());
        close(screen);
    }

    /** The list's row of the item, laid out on a phone-sized list. */
    private static View rowOf(ItemListActivity list, Item item) {
        int index = ids(list).indexOf(item.getId());
        RecyclerView rows = list.findViewById(R.id.content_list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 800, 1600);
        return rows.findViewHolderForAdapterPosition(((ItemListAdapter) list.getAdapter()).getAdapterPositionOfElement(index)).itemView;
    }

    /** On the completed activities the user picks Monthly; a finger on a month's sum opens the month's completed activities. */
    @Test
    public void periodSumOpensItsItems() throws InterruptedException {
        Item item = storedActivity();
        item.setStatusEnum(Item.Status.REMOTE_PROCESSED);
        KoinJavaComponent.get(DaoSession.class).getItemDao().update(item);
        storedActivity(); // pending: not in the completed sum
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        tile(inbox.findViewById(R.id.dashboard), AbaCliKTileProvider.ID_ACTIVITIES).performClick();
        ActivityController<ItemListActivity> screen = Robolectric.buildActivity(ItemListActivity.class, shadowOf(inbox).getNextStartedActivity()).setup();
        ItemListActivity list = screen.get();
        Taps.tap(list.findViewById(R.id.reportListIcon));
        View period = list.findViewById(R.id.filterTextView);
        assertTrue(period.isShown());
        Taps.tap(period);
        Taps.tap(list.getSupportFragmentManager().findFragmentByTag(ListPeriodFilterDialog.TAG).requireView().findViewById(R.id.monthlyFilterLayoutView));

        RecyclerView rows = list.findViewById(R.id.content_list);
        for (int i = 0; i < 100 && (!(rows.getAdapter() instanceof ItemSummaryListAdapter) || rows.findViewById(R.id.value_text) == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50); // background work runs in real time, not on the looper clock
        }
        Taps.touch(list, rows.findViewById(R.id.value_text));
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(ItemListActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<ItemListActivity> month = Robolectric.buildActivity(ItemListActivity.class, opened).setup();
        assertEquals(List.of(item.getId()), ids(month.get()));
        String header = Screens.texts(month.get().findViewById(R.id.headerView));
        assertTrue(header, header.contains("[Completed]"));
        close(month);
        close(screen);
    }

    /** On the completed activities the user picks Weekly; a week running into the new year is headed by its own days. */
    @Test
    public void weekIntoTheNewYearShowsItsDays() throws InterruptedException {
        Item item = storedActivity();
        item.setStatusEnum(Item.Status.REMOTE_PROCESSED);
        item.setDate(new java.util.GregorianCalendar(2025, java.util.Calendar.DECEMBER, 30, 12, 0).getTime());
        KoinJavaComponent.get(DaoSession.class).getItemDao().update(item);
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        tile(inbox.findViewById(R.id.dashboard), AbaCliKTileProvider.ID_ACTIVITIES).performClick();
        ActivityController<ItemListActivity> screen = Robolectric.buildActivity(ItemListActivity.class, shadowOf(inbox).getNextStartedActivity()).setup();
        ItemListActivity list = screen.get();
        Taps.tap(list.findViewById(R.id.reportListIcon));
        Taps.tap(list.findViewById(R.id.filterTextView));
        Taps.tap(list.getSupportFragmentManager().findFragmentByTag(ListPeriodFilterDialog.TAG).requireView().findViewById(R.id.weeklyFilterLayoutView));

        RecyclerView rows = list.findViewById(R.id.content_list);
        for (int i = 0; i < 100 && (!(rows.getAdapter() instanceof ItemSummaryListAdapter) || rows.findViewById(R.id.value_text) == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50); // background work runs in real time, not on the looper clock
        }
        String header = Screens.texts(rows);
        assertTrue(header, header.contains("Dec 28, 2025"));
        close(screen);
    }

    /** The drawer's completed list shows an absence that a sync downloaded with the other items, and its row opens it. */
    @Test
    public void completedListShowsDownloadedAbsence() {
        ItemManager items = KoinJavaComponent.get(ItemManager.class);
        AbaCliKAccount account = KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccount();
        Item absence = new Item();
        absence.setAccount(account);
        absence.setRemoteId(java.util.UUID.randomUUID().toString());
        absence.setTypeEnum(Item.Type.ABSENCE);
        absence.setAbsenceStatusEnum(Item.AbsenceStatus.APPROVED);
        absence.setStatusEnum(Item.Status.REMOTE_PROCESSED);
        absence.setDate(new Date());
        items.insertOrUpdate(absence, null);

        ActivityController<ItemListActivity> screen = drawerList(1);
        ItemListActivity list = screen.get();
        assertTrue(ids(list).contains(absence.getId()));

        // Tapping its row opens the absence's own screen, which finds the absence by the id it is given.
        rowOf(list, absence).findViewById(R.id.slider).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(AbsenceDetailsActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<AbsenceDetailsActivity> details = Robolectric.buildActivity(AbsenceDetailsActivity.class, opened).setup();
        assertFalse(details.get().isFinishing());
        close(details);
        close(screen);
    }

    /** Select all in the pending list's sync sheet selects the activity; the absence's day, which the sheet does not send, lists nothing to select. */
    @Test
    public void selectAllInTheSyncSheetPassesOverAnAbsence() {
        InboxAccounts.create(null);
        storedActivity();
        Item absence = storedActivity();
        absence.setTypeEnum(Item.Type.ABSENCE);
        absence.setDate(new Date(absence.getDate().getTime() - 2 * 86400000L));
        KoinJavaComponent.get(DaoSession.class).getItemDao().update(absence);

        ActivityController<ItemListActivity> screen = drawerList(0);
        ids(screen.get());
        Taps.action(screen.get(), R.string.action_synchronize);
        View sheet = ((DialogFragment) screen.get().getSupportFragmentManager().getFragments().get(0)).requireView();
        Taps.tap(sheet.findViewById(R.id.selectAllCheckbox));
        assertTrue(((CompoundButton) sheet.findViewById(R.id.chk_work_item)).isChecked());
        close(screen);
    }

    /** The drawer's lists are of no item type: they offer no add button, as a new item needs its type. */
    @Test
    public void drawerListOffersNoAddButton() {
        ActivityController<ItemListActivity> screen = drawerList(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.get().findViewById(R.id.add_item_for_search_query_button).getVisibility());
        assertEquals(View.GONE, screen.get().findViewById(R.id.fab).getVisibility());
        close(screen);
    }

    /** Leaving the list while its load waits for the database (as while a sync writes): the load's end reaches no closed list. */
    @Test
    public void leavingWhileItLoadsEndsQuietly() {
        Database db = KoinJavaComponent.get(DaoSession.class).getDatabase();
        db.beginTransaction();
        try {
            close(drawerList(1));
        } finally {
            db.endTransaction();
        }
        TaskManager tasks = TaskManager.instance(RuntimeEnvironment.getApplication());
        Taps.await(() -> tasks.getTasks(TaskManager.LifecycleScope.CREATED, true).isEmpty());
        assertTrue(tasks.getTasks(TaskManager.LifecycleScope.CREATED, true).isEmpty());
    }

    /** The drawer's list of the current account (0 pending, 1 completed), as the drawer opens it. */
    private static ActivityController<ItemListActivity> drawerList(int entry) {
        AbaCliKAccount account = KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccount();
        ItemFilterEntry list = KoinJavaComponent.get(ItemManager.class).getAccountFilterEntries(account).get(entry);
        return Robolectric.buildActivity(ItemListActivity.class, ItemListActivity.createIntent(RuntimeEnvironment.getApplication(),
                list.getFlags(), list.getLabel(RuntimeEnvironment.getApplication()).toString(), list.getFilter())).setup();
    }

    /** Ends the screen: its background loads are cancelled and post nothing into the next test. */
    public static void close(ActivityController<?> screen) {
        screen.pause().stop().destroy();
    }

    /** The ids of the list's items once its loader has run. */
    public static List<Long> ids(ItemListActivity list) {
        for (int i = 0; i < 100 && ((ItemListAdapter) list.getAdapter()).getElements().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        List<Long> ids = new ArrayList<>();
        for (Item item : ((ItemListAdapter) list.getAdapter()).getElements()) ids.add(item.getId());
        return ids;
    }

    static View tile(View view, String id) {
        if (view.getTag() instanceof DashboardTile) {
            return id.equals(((DashboardTile) view.getTag()).getId()) ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tile(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }
}
