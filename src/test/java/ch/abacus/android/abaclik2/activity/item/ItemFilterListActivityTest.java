/*
 * Checks the drawer's report-by-project path from start to end. It stores one expense through
 * ItemManager and takes the drawer action labelled report_merchant from the inbox's drawer
 * fragment. It then starts the grouped list from that action's intent, waits for the row that
 * reads the label in square brackets, and clicks it. The item list built from the intent that
 * click started must contain the expense. Both screens are closed with ItemListActivityTest.close,
 * so their background loads do not reach later tests.
 */
package ch.abacus.android.abaclik2.activity.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.drawer.DrawerFragment;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.lib.util.android.Action;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.UUID;

import static ch.abacus.android.abaclik2.activity.Screens.texts;
import static ch.abacus.android.abaclik2.activity.Taps.await;

@RunWith(RobolectricTestRunner.class)
public class ItemFilterListActivityTest {

    /** The drawer's report by project lists the groups of items; a group opens the list of its items. */
    @Test
    public void groupOpensItsItems() {
        AbaCliKAccount account = KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccount();
        ItemManager items = KoinJavaComponent.get(ItemManager.class);
        Item expense = new Item();
        expense.setAccount(account);
        expense.setRemoteId(UUID.randomUUID().toString());
        expense.setTypeEnum(Item.Type.EXPENSE);
        expense.setStatusEnum(Item.Status.CREATED);
        expense.setDate(new Date());
        expense.setQuantityUnitCode(items.getDefaultUnit(Item.Type.EXPENSE).getType().code);
        expense.setAmount(5000L);
        items.insertOrUpdate(expense, null);

        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        DrawerFragment drawer = (DrawerFragment) inbox.getSupportFragmentManager().findFragmentById(R.id.global_drawer_fragment);
        Action byProject = null;
        // The last action with a matching label wins. If none matches, byProject stays null and
        // the next step fails with a NullPointerException.
        for (Action action : drawer.getAccountActions(account)) {
            if (action.getLabelId() == R.string.report_merchant) byProject = action;
        }
        // The drawer action carries the Intent the drawer would start, so the grouped screen is
        // opened exactly as from the drawer.
        ActivityController<ItemFilterListActivity> groupScreen = Robolectric.buildActivity(ItemFilterListActivity.class, (Intent) byProject.getAction()).setup();
        ItemFilterListActivity groups = groupScreen.get();
        String unassigned = "[" + groups.getString(R.string.report_merchant) + "]";
        RecyclerView rows = groups.findViewById(R.id.content_list);
        // The rows fill in after setup, so the test waits until the bracketed group text appears
        // before looking for it.
        await(() -> texts(rows).contains(unassigned));
        // Only rows currently attached to the RecyclerView are checked, and every row whose text
        // contains the label is clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (texts(row).contains(unassigned)) row.performClick();
        }
        // The clicked group's intent is read from the grouped activity's shadow and must target
        // ItemListActivity.
        Intent started = shadowOf(groups).getNextStartedActivity();
        assertEquals(ItemListActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<ItemListActivity> listScreen = Robolectric.buildActivity(ItemListActivity.class, started).setup();
        assertTrue(ItemListActivityTest.ids(listScreen.get()).contains(expense.getId()));
        // The item list is closed before the grouped list it was opened from.
        ItemListActivityTest.close(listScreen);
        ItemListActivityTest.close(groupScreen);
    }
}
