/*
 * Robolectric tests of the expenses list screen, driven through the Launcher helpers. Each test
 * stores expenses through the Koin-provided ExpensesManager and DBHelper. It then opens the list,
 * either from the dashboard tile or from a built intent, and checks rows, toolbar actions or the
 * sync sheet. The database is reset before the class and after every test, so each test seeds only
 * what it asserts on. Three tests first create an inbox account with InboxAccounts.create and pin
 * a phone-sized screen configuration.
 */
package ch.abacus.android.abaclik3.modules.expenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik3.R;
import ch.abacus.android.abaclik3.db.DBHelper;
import ch.abacus.android.abaclik3.host.FreshDatabase;
import ch.abacus.android.abaclik3.libs.data.ExpenseItem;
import ch.abacus.android.abaclik3.libs.helpers.Account;
import ch.abacus.android.abaclik3.modules.Launcher;
import ch.abacus.android.abaclik3.modules.base.SyncReportDialog;
import ch.abacus.android.abainbox.InboxAccounts;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The expenses tile lists the stored expenses; a tap on one opens it in the expense screen. */
@RunWith(RobolectricTestRunner.class)
public class ExpensesListActivityTest {

    /**
     * Starts the class from an emptied database. With the reset after each test, every test sees
     * only the expenses it inserts itself.
     */
    @BeforeClass
    public static void before() throws Exception {
        FreshDatabase.reset();
    }

    @After
    public void after() throws Exception {
        FreshDatabase.reset();
    }

    @Test
    public void listsAndOpensAnExpense() throws Exception {
        // Ties the expense to the current account's item, looked up through the Koin-provided
        // Account and account manager.
        ExpenseItem expense = new ExpenseItem();
        expense.setAccount(KoinJavaComponent.get(Account.class)
                .getAccountItem(KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccount()));
        // Sets the first payment's amount to 4200. The row check below expects it to be shown as
        // 42.00.
        expense.getPayments().get(0).setAmount(4200);
        // This comment is the text the detail screen check searches for at the end.
        expense.setComment("Lunch with a client", 0);
        // The returned id is used twice: to re-read the stored item, and as the value the row's
        // click intent must carry.
        long id = KoinJavaComponent.get(ExpensesManager.class).insertExpenseItem(expense);

        // As a downloaded expense is stored: the server's entry gives no sub-type.
        DBHelper dbHelper = KoinJavaComponent.get(DBHelper.class);
        // Re-reads the stored item, clears its sub-type and writes it back, so the list must still
        // show an item stored without one.
        Item stored = dbHelper.getItemToId(id);
        stored.setSubType(null);
        dbHelper.insertOrUpdateItem(stored);

        // Launcher.click returns the intent the tile's click would start, and Launcher.open starts
        // the activity from that intent.
        View tile = Launcher.tile(Launcher.dashboard().getWindow().getDecorView(), Launcher.EXPENSES);
        ExpensesListActivity list = Launcher.open(Launcher.click(tile));
        RecyclerView rows = list.findViewById(R.id.lst_expenses);
        // The list is measured and laid out by hand at exactly 1000 by 3000 pixels so rows are
        // bound as child views. The search below only walks views that are attached.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 3000);
        // Keeps the row that contains a view with the total id. If no TextView matches, row stays
        // null.
        View row = null;
        for (TextView total : Launcher.all(rows, TextView.class)) {
            if (total.getId() == R.id.txt_exp_itemTotal) row = rows.findContainingItemView(total);
        }
        assertTrue(((TextView) row.findViewById(R.id.txt_exp_itemTotal)).getText().toString().contains("42.00"));

        // Clicking the row's slider yields the detail intent. It must carry the stored id under
        // EXTRA_ID; 0 is only the default for an absent extra.
        Intent intent = Launcher.click(row.findViewById(R.id.slider));
        assertEquals(id, intent.getLongExtra(ExpensesDetailsActivity.EXTRA_ID, 0));
        // Once started, the detail screen must show the stored comment somewhere in its view tree.
        ExpensesDetailsActivity screen = Launcher.open(intent);
        assertTrue(Launcher.all(screen.getWindow().getDecorView(), TextView.class).stream()
                .anyMatch(text -> text.getText().toString().contains("Lunch with a client")));
    }

    /** A link to the report list still shows the report list once the screen's entry transition is over. */
    @Test
    public void aLinkToTheReportListShowsTheReportedExpenses() throws Exception {
        // The stored expense is marked REMOTE_PROCESSED so that it belongs under the completed
        // filter the intent below asks for.
        ExpenseItem expense = new ExpenseItem();
        expense.setAccount(KoinJavaComponent.get(Account.class)
                .getAccountItem(KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccount()));
        expense.getPayments().get(0).setAmount(4200);
        long id = KoinJavaComponent.get(ExpensesManager.class).insertExpenseItem(expense);
        DBHelper dbHelper = KoinJavaComponent.get(DBHelper.class);
        Item stored = dbHelper.getItemToId(id);
        stored.setStatusEnum(Item.Status.REMOTE_PROCESSED);
        dbHelper.insertOrUpdateItem(stored);

        // Builds the list intent with makeIntent and false as its flag. The completed filter's
        // display string is added as the deep-link filter.
        ExpensesListActivity list = Launcher.open(ExpensesListActivity.Companion.makeIntent(RuntimeEnvironment.getApplication(), false)
                .putExtra(ExpensesListActivity.DEEP_LINK_FILTER, RuntimeEnvironment.getApplication().getString(R.string.item_filter_completed)));
        RecyclerView rows = list.findViewById(R.id.lst_expenses);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 3000);
        // Only the amount is checked: 42.00 must appear among the laid-out rows.
        assertTrue(Launcher.all(rows, TextView.class).stream().anyMatch(text -> text.getText().toString().contains("42.00")));
    }

    /**
     * No inbox account is created, so the current account is the local one. Its menu must show the
     * report-share action and hide the sync-share action.
     */
    @Test
    public void anAccountThatCannotUploadKeepsTheReportAction() throws Exception {
        // the app's own local account: its expenses are reported, not uploaded
        View tile = Launcher.tile(Launcher.dashboard().getWindow().getDecorView(), Launcher.EXPENSES);
        ExpensesListActivity list = Launcher.open(Launcher.click(tile));
        Menu menu = ((Toolbar) list.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_share_report).isVisible());
        assertFalse(menu.findItem(R.id.action_share_sync).isVisible());
    }

    /**
     * The qualifiers fix a 411 by 891 dp screen at xhdpi, so the toolbar width decides the same
     * way on every run which actions go to the overflow.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    public void theSyncEntryShowsItsWordAndOpensTheSyncSheet() throws Exception {
        // an ABACUS account can upload: its sync entry is listed by its word under More options (beside its icon the toolbar hid the word)
        InboxAccounts.create(null);
        // Stores one expense of the current account with an empty validation error before the list
        // is opened.
        ExpenseItem expense = new ExpenseItem();
        expense.setAccount(KoinJavaComponent.get(Account.class)
                .getAccountItem(KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccount()));
        expense.setValidationError("");
        KoinJavaComponent.get(ExpensesManager.class).insertExpenseItem(expense);
        View tile = Launcher.tile(Launcher.dashboard().getWindow().getDecorView(), Launcher.EXPENSES);
        ExpensesListActivity list = Launcher.open(Launcher.click(tile));
        // The first ActionMenuView under the toolbar holds the actions. Its last child must be the
        // overflow button rather than an ActionMenuItemView, so the sync entry lives in the
        // overflow.
        ActionMenuView actions = Launcher.all(list.findViewById(R.id.toolbar), ActionMenuView.class).get(0);
        View more = actions.getChildAt(actions.getChildCount() - 1);
        assertFalse(more instanceof ActionMenuItemView);
        // Clicking the overflow opens a popup. Idling lets it show before it is read from the
        // application's shadow.
        more.performClick();
        Launcher.idle();

        // The popup content is a ListView, and the first TextView of its first entry must read the
        // sync action's title.
        ListView entries = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(list.getString(R.string.action_share_sync), Launcher.all(entries.getChildAt(0), TextView.class).get(0).getText().toString());
        // Picking that entry must add a SyncReportDialog under the tag AbaLookupDialog.
        entries.performItemClick(entries.getChildAt(0), 0, 0);
        Launcher.idle();
        assertTrue(list.getSupportFragmentManager().findFragmentByTag("AbaLookupDialog") instanceof SyncReportDialog);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    public void theUploadSheetLeavesOutUploadedExpenses() throws Exception {
        // of two expenses of an ABACUS account, one is uploaded already: the upload sheet lists the other one only
        InboxAccounts.create(null);
        // Inserts two expenses. The first (i == 0) is left as stored and only the second is marked
        // REMOTE_PROCESSED, so one expense is still to upload.
        DBHelper dbHelper = KoinJavaComponent.get(DBHelper.class);
        for (int i = 0; i < 2; i++) {
            ExpenseItem expense = new ExpenseItem();
            expense.setAccount(KoinJavaComponent.get(Account.class)
                    .getAccountItem(KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccount()));
            expense.setValidationError("");
            long id = KoinJavaComponent.get(ExpensesManager.class).insertExpenseItem(expense);
            if (i == 0) continue;
            Item stored = dbHelper.getItemToId(id);
            stored.setStatusEnum(Item.Status.REMOTE_PROCESSED);
            dbHelper.insertOrUpdateItem(stored);
        }
        View tile = Launcher.tile(Launcher.dashboard().getWindow().getDecorView(), Launcher.EXPENSES);
        ExpensesListActivity list = Launcher.open(Launcher.click(tile));
        ActionMenuView actions = Launcher.all(list.findViewById(R.id.toolbar), ActionMenuView.class).get(0);
        // Same path as the previous test: overflow button, first popup entry, then idle so the
        // sheet's view exists.
        actions.getChildAt(actions.getChildCount() - 1).performClick();
        Launcher.idle();
        ListView entries = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        entries.performItemClick(entries.getChildAt(0), 0, 0);
        Launcher.idle();

        SyncReportDialog sheet = (SyncReportDialog) list.getSupportFragmentManager().findFragmentByTag("AbaLookupDialog");
        // The sheet's sync list adapter must hold one item: the processed expense is left out.
        assertEquals(1, ((RecyclerView) sheet.requireView().findViewById(R.id.sync_list)).getAdapter().getItemCount());
    }

    /** A rotation while the upload sheet is open rebuilds the list; the sheet it had is closed. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    public void anOpenUploadSheetIsClosedWhenTheListIsRebuilt() throws Exception {
        InboxAccounts.create(null);
        ExpenseItem expense = new ExpenseItem();
        expense.setAccount(KoinJavaComponent.get(Account.class)
                .getAccountItem(KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccount()));
        expense.setValidationError("");
        KoinJavaComponent.get(ExpensesManager.class).insertExpenseItem(expense);
        View tile = Launcher.tile(Launcher.dashboard().getWindow().getDecorView(), Launcher.EXPENSES);
        // Built through an ActivityController rather than Launcher.open, so the activity can be
        // recreated later as a rotation would.
        ActivityController<ExpensesListActivity> controller = Robolectric.buildActivity(ExpensesListActivity.class, Launcher.click(tile)).setup();
        Launcher.idle();
        ActionMenuView actions = Launcher.all(controller.get().findViewById(R.id.toolbar), ActionMenuView.class).get(0);
        actions.getChildAt(actions.getChildCount() - 1).performClick();
        Launcher.idle();
        ListView entries = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        entries.performItemClick(entries.getChildAt(0), 0, 0);
        Launcher.idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("AbaLookupDialog") instanceof SyncReportDialog);

        // recreate tears the activity down and builds a new one from its saved state. After
        // idling, the new fragment manager must hold nothing under the tag.
        controller.recreate();
        Launcher.idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("AbaLookupDialog"));
    }
}
