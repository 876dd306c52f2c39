/*
 * Opens the dashboard and checks the timesheets tile is there, then opens the tile picker through
 * the add menu item and taps the timesheets row. Once the picker is dismissed, the test checks
 * that the tile is gone. The database is reset before the class and after the test.
 */
package ch.abacus.android.abaclik3.modules.dashboard;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik3.R;
import ch.abacus.android.abaclik3.host.FreshDatabase;
import ch.abacus.android.abaclik3.modules.Launcher;

import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The home screen's "add" opens the tile picker; a tile switched off there leaves the dashboard when the picker closes. */
@RunWith(RobolectricTestRunner.class)
public class TilePickerDialogTest {

    @BeforeClass
    public static void before() throws Exception {
        FreshDatabase.reset();
    }

    @After
    public void after() throws Exception {
        FreshDatabase.reset();
    }

    @Test
    public void switchesATileOff() {
        InboxActivity home = Launcher.dashboard();
        // Checking that the tile exists first is what makes the final null check prove it was
        // removed.
        assertNotNull(Launcher.tile(home.getWindow().getDecorView(), Launcher.TIMESHEETS));
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        Launcher.idle();
        List<Fragment> fragments = home.getSupportFragmentManager().getFragments();
        // The picker is taken as the last fragment added to the home screen.
        TilePickerDialog picker = (TilePickerDialog) fragments.get(fragments.size() - 1);
        RecyclerView tiles = picker.requireView().findViewById(R.id.tiles);
        // Measuring and laying out the list makes it create its rows; without that, getChildCount
        // would be zero and no row could be clicked.
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1000, 5000);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View row = tiles.getChildAt(i);
            if (home.getString(R.string.tile_timesheets).contentEquals(((TextView) row.findViewById(R.id.label)).getText())) row.performClick();
        }
        picker.dismiss();
        Launcher.idle();

        assertNull(Launcher.tile(home.getWindow().getDecorView(), Launcher.TIMESHEETS));
    }
}
