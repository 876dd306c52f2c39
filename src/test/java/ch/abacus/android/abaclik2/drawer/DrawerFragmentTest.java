/*
 * Robolectric tests that build the inbox activity, take the view of its drawer fragment, click or
 * tap one drawer entry and check which activity that started. The started activity is read from
 * the inbox's shadow. openDrawer clears what the inbox started during its own setup, so the next
 * started intent can only come from the click. Tests that store an item remove it in a finally
 * block, and the timer test pauses its timer there before deleting the item. row finds a list
 * entry by its visible label, so the tests do not depend on the order of the drawer's entries.
 */
package ch.abacus.android.abaclik2.drawer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity;
import ch.abacus.android.abaclik2.activity.item.ItemFilterListActivity;
import ch.abacus.android.abaclik2.activity.item.ItemListActivity;
import ch.abacus.android.abaclik2.activity.item.ItemListActivityTest;
import ch.abacus.android.abaclik2.activity.preference.PreferenceActivity;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Date;

import static ch.abacus.android.abaclik2.activity.Screens.click;
import static ch.abacus.android.abaclik2.activity.Screens.texts;
import static ch.abacus.android.abaclik2.activity.Taps.tap;

@RunWith(RobolectricTestRunner.class)
public class DrawerFragmentTest {

    /** The drawer's settings entry opens the settings. */
    @Test
    public void settingsEntryOpensSettings() {
        View drawer = openDrawer();
        drawer.findViewById(R.id.menu_item_preferences).performClick();
        // The cast relies on the drawer view's context being the inbox activity, whose shadow
        // recorded the intent the click started.
        Intent started = shadowOf((InboxActivity) drawer.getContext()).getNextStartedActivity();
        assertEquals(PreferenceActivity.class.getName(), started.getComponent().getClassName());
    }

    /** While an activity's timer runs the drawer shows its row with the elapsed time; a tap opens the activity. */
    @Test
    public void runningTimerRowOpensActivity() {
        ItemManager items = KoinJavaComponent.get(ItemManager.class);
        Item item = ItemListActivityTest.storedActivity();
        // The start is backdated by 65000 ms, so the timer has already run for 1 min 5 s by the
        // time the drawer is built.
        items.controlTimer(item, ItemManager.TimerCommand.START, new Date(System.currentTimeMillis() - 65000), ZoneTrigger.Type.MANUALLY);
        try {
            View drawer = openDrawer();
            // Advancing the main looper by two seconds of simulated time runs the work posted in
            // that span before the row's visibility is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            View row = drawer.findViewById(R.id.menu_item_current_activity);
            assertEquals(View.VISIBLE, row.getVisibility());
            tap(row);
            Intent started = shadowOf((InboxActivity) drawer.getContext()).getNextStartedActivity();
            // The intent carries the item's id as a serializable extra, and it is compared with
            // equals against the stored item's id.
            assertEquals(item.getId(), started.getSerializableExtra(ItemDetailsActivity.EXTRA_ITEM_ID));
        } finally {
            // the database outlives the test: leave no timer running
            items.controlTimer(item, ItemManager.TimerCommand.PAUSE, new Date(), ZoneTrigger.Type.MANUALLY);
            items.delete(item);
        }
    }

    /** The drawer's pending entry, enabled once it counts an item, opens the item list of its filter. */
    @Test
    public void filterEntryOpensItsList() {
        ItemManager items = KoinJavaComponent.get(ItemManager.class);
        Item item = ItemListActivityTest.storedActivity();
        try {
            View drawer = openDrawer();
            // The pending entry is looked up by its label only after the item is stored, because
            // the doc comment ties its being enabled to counting an item.
            click(row(drawer, R.string.item_filter_pending));
            Intent started = shadowOf((InboxActivity) drawer.getContext()).getNextStartedActivity();
            assertEquals(ItemListActivity.class.getName(), started.getComponent().getClassName());
        } finally {
            items.delete(item);
        }
    }

    /** The drawer's merchant report opens the group filter of the account's items. */
    @Test
    public void reportEntryOpensGroupFilter() {
        AbaCliKAccountManager accounts = KoinJavaComponent.get(AbaCliKAccountManager.class);
        accounts.setCurrentAccount(accounts.getCurrentAccount());
        View drawer = openDrawer();
        click(row(drawer, R.string.report_merchant));
        Intent started = shadowOf((InboxActivity) drawer.getContext()).getNextStartedActivity();
        assertEquals(ItemFilterListActivity.class.getName(), started.getComponent().getClassName());
    }

    /**
     * row searches the children the RecyclerView has laid out for one whose texts contain the
     * label in brackets, and returns that child's item_view, the view that click acts on.
     */
    private static View row(View drawer, int label) {
        RecyclerView list = drawer.findViewById(R.id.menu_account);
        String text = "[" + drawer.getContext().getString(label) + "]";
        // The texts of the whole list are collected only to put them in the failure message.
        String all = texts(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i).findViewById(R.id.item_view);
        }
        // If no child matches, the AssertionError names the wanted label and everything the list
        // showed.
        throw new AssertionError(text + " not in " + all);
    }

    private static View openDrawer() {
        // setup drives the activity through its lifecycle up to resumed, so the drawer fragment
        // exists; requireView throws if that fragment has no view.
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        // This drops the intents the inbox started while being set up, so getNextStartedActivity
        // later returns only the one from the click.
        shadowOf(inbox).clearNextStartedActivities();
        return inbox.getSupportFragmentManager().findFragmentById(R.id.global_drawer_fragment).requireView();
    }
}
