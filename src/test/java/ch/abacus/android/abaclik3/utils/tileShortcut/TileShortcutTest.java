/*
 * Robolectric tests of the shortcut sheet reached from the tile picker on the home screen. Both
 * tests open the picker from the options menu, lay out its tile list and press the action button
 * of the row labelled with the expenses tile name. The first then picks the create-empty entry in
 * the sheet and checks that the expenses tile's add button starts ExpensesDetailsActivity. The
 * second recreates the home activity with the sheet open and checks that no sheet fragment
 * survives. The database is reset before the class and after each test.
 */
package ch.abacus.android.abaclik3.utils.tileShortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik3.R;
import ch.abacus.android.abaclik3.host.FreshDatabase;
import ch.abacus.android.abaclik3.modules.Launcher;
import ch.abacus.android.abaclik3.modules.expenses.ExpensesDetailsActivity;

import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The tile picker's action button on the expenses tile opens the shortcut sheet; the entry picked
 * there is what the tile's add button then does (here: a new empty expense).
 */
@RunWith(RobolectricTestRunner.class)
public class TileShortcutTest {

    @BeforeClass
    public static void before() throws Exception {
        // Clears stored data from earlier test classes before the first test.
        FreshDatabase.reset();
    }

    @After
    public void after() throws Exception {
        // Resets after each test so a shortcut picked here does not carry into the next test.
        FreshDatabase.reset();
    }

    @Test
    public void thePickedShortcutIsWhatTheTileDoes() {
        InboxActivity home = Launcher.dashboard();
        // The add action opens the tile picker as a fragment; last() then returns it.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        Launcher.idle();
        RecyclerView tiles = last(home).requireView().findViewById(R.id.tiles);
        // Exact specs of 1000 by 5000 give the recycler enough room to bind all its rows,
        // including the expenses row.
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1000, 5000);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View row = tiles.getChildAt(i);
            // Rows are matched by their label text; contentEquals compares it with the
            // CharSequence the TextView holds.
            if (home.getString(R.string.tile_expenses).contentEquals(((TextView) row.findViewById(R.id.label)).getText())) {
                // The row's action container opens the shortcut sheet for that tile.
                row.findViewById(R.id.actionContainer).performClick();
            }
        }
        Launcher.idle();

        // The shortcut sheet is now the last fragment added.
        View sheet = last(home).requireView();
        for (TextView title : Launcher.all(sheet, TextView.class)) {
            // Clicks the parent of the text whose title is the create-empty entry.
            if (title.getText().toString().equals(home.getString(R.string.expenses_fab_create_empty))) ((View) title.getParent()).performClick();
        }
        Launcher.idle();

        View tile = Launcher.tile(home.getWindow().getDecorView(), Launcher.EXPENSES);
        // The click returns the intent that the tile's add button started.
        Intent intent = Launcher.click(tile.findViewById(R.id.tileButton));
        // The intent must name ExpensesDetailsActivity, the screen of the picked shortcut.
        assertEquals(ExpensesDetailsActivity.class.getName(), intent.getComponent().getClassName());
    }

    /** A rotation while the shortcut sheet is open rebuilds the home screen; the sheet it had is closed. */
    @Test
    public void anOpenShortcutSheetIsClosedWhenTheHomeScreenIsRebuilt() {
        // Built through a controller so the home activity can be recreated below.
        ActivityController<InboxActivity> controller = Robolectric.buildActivity(InboxActivity.class).setup();
        Launcher.idle();
        InboxActivity home = controller.get();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        Launcher.idle();
        RecyclerView tiles = last(home).requireView().findViewById(R.id.tiles);
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1000, 5000);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View row = tiles.getChildAt(i);
            if (home.getString(R.string.tile_expenses).contentEquals(((TextView) row.findViewById(R.id.label)).getText())) {
                row.findViewById(R.id.actionContainer).performClick();
            }
        }
        Launcher.idle();
        // The sheet must be showing before the rebuild, or the last check proves nothing.
        assertTrue(last(home) instanceof BottomSheetDialogTileShortcut);

        // recreate destroys and rebuilds the activity as a rotation does; controller.get() then
        // returns the new instance.
        controller.recreate();
        Launcher.idle();
        // The rebuilt activity must hold no fragment of the sheet's type.
        assertFalse(controller.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof BottomSheetDialogTileShortcut));
    }

    /**
     * Returns the fragment added last to the home activity; an empty fragment list makes get(-1)
     * throw.
     */
    private static Fragment last(InboxActivity home) {
        List<Fragment> fragments = home.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }
}
