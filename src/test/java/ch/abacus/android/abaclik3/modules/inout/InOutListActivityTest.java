/*
 * Robolectric tests of the in/out days opened from the presence tile on the dashboard. The
 * database is reset before the class and after each test, so each test starts with no stored
 * items. The first test clocks in with today's timer button and checks the item table for one
 * IN_OUT entry with no quantity. The second shows the info sheet for the running timer, recreates
 * the activity as a rotation does and checks the sheet is gone.
 */
package ch.abacus.android.abaclik3.modules.inout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik3.host.FreshDatabase;
import ch.abacus.android.abaclik3.modules.Launcher;
import ch.abacus.android.abaclik3.modules.expenses.InOutInfoDialog;

import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The presence tile opens the in/out days; today's timer button clocks in: an open presence entry is stored. */
@RunWith(RobolectricTestRunner.class)
public class InOutListActivityTest {

    @BeforeClass
    public static void before() throws Exception {
        // Clears what earlier test classes stored before the first test.
        FreshDatabase.reset();
    }

    @After
    public void after() throws Exception {
        // Resets after each test so the next one finds no entries from this one.
        FreshDatabase.reset();
    }

    @Test
    public void clocksIn() throws Exception {
        // The in/out tile is looked up in the dashboard's views and clicked to get the intent that
        // opens the list.
        View tile = Launcher.tile(Launcher.dashboard().getWindow().getDecorView(), Launcher.IN_OUT);
        InOutListActivity list = Launcher.open(Launcher.click(tile));
        Launcher.idle();

        // Today's timer button starts a presence entry.
        list.findViewById(R.id.timerButton).performClick();
        Launcher.idle();

        List<Item> entries = KoinJavaComponent.get(DaoSession.class).getItemDao().queryBuilder()
                .where(ItemDao.Properties.Type.eq(Item.Type.IN_OUT.id)).list();
        // Exactly one IN_OUT item must exist after a single click.
        assertEquals(1, entries.size());
        // A null quantity marks the entry as still open, with no duration yet.
        assertNull(entries.get(0).getQuantity());
    }

    /** A rotation while an entry's info sheet is open rebuilds the in/out days; the sheet it had is closed. */
    @Test
    public void anOpenInfoSheetIsClosedWhenTheDaysAreRebuilt() throws Exception {
        View tile = Launcher.tile(Launcher.dashboard().getWindow().getDecorView(), Launcher.IN_OUT);
        // Built through a controller so the activity can be recreated later.
        ActivityController<InOutListActivity> controller = Robolectric.buildActivity(InOutListActivity.class, Launcher.click(tile)).setup();
        Launcher.idle();
        controller.get().findViewById(R.id.timerButton).performClick();
        Launcher.idle();
        // The sheet is made for the timer that the click started and shown on the activity.
        InOutInfoDialog.Companion.newInstance(new InOutManager(controller.get()).getInOutTimer()).display(controller.get());
        Launcher.idle();
        // The sheet must be present before the rebuild, or the last check proves nothing.
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag(InOutInfoDialog.TAG));

        // recreate destroys and rebuilds the activity as a rotation does; controller.get() then
        // returns the new instance.
        controller.recreate();
        Launcher.idle();
        // The rebuilt activity must hold no fragment under the sheet's tag.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(InOutInfoDialog.TAG));
    }
}
