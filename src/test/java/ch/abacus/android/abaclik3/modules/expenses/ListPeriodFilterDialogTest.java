/*
 * Robolectric tests of ListPeriodFilterDialog shown in a bare AppCompatActivity, which records the
 * period reported through ItemClickListener. One test picks the monthly row and checks the
 * reported string and that the dialog removed itself. The other recreates the host with the dialog
 * open and checks the dialog is not restored.
 */
package ch.abacus.android.abaclik3.modules.expenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ch.abacus.android.abaclik3.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The period filter of the time and expense lists: the list is told the period the user picks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListPeriodFilterDialogTest {

    /**
     * The host implements the dialog's listener. picked stays null until the dialog calls
     * onItemClick.
     */
    public static class Host extends AppCompatActivity implements ListPeriodFilterDialog.ItemClickListener {
        String picked;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so it is in place when the activity and the
            // dialog inflate their views.
            setTheme(R.style.activityTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onItemClick(String value) {
            picked = value;
        }
    }

    @Test
    public void tellsTheListThePickedPeriod() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Opens with the daily period as the current choice, two colour resources and true as the
        // last flag.
        ListPeriodFilterDialog dialog = new ListPeriodFilterDialog(host.getString(R.string.report_filter_daily),
                R.color.pumpkin_orange, R.color.true_blue, true);
        dialog.show(host.getSupportFragmentManager(), ListPeriodFilterDialog.TAG);
        // Idling the main looper runs the pending fragment transaction, so requireView() returns
        // the dialog's view.
        ShadowLooper.idleMainLooper();

        dialog.requireView().findViewById(R.id.monthlyFilterLayoutView).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(host.getString(R.string.report_filter_monthly), host.picked);
        // After the pick, the dialog must no longer be found under its tag.
        assertNull(host.getSupportFragmentManager().findFragmentByTag(ListPeriodFilterDialog.TAG));
    }

    /** A rotation while the sheet is open rebuilds the list screen; the sheet it had is closed. */
    @Test
    public void anOpenSheetIsClosedWhenTheListIsRebuilt() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        // Same dialog with false as its last flag, shown by the controller's activity so that
        // activity can be recreated.
        new ListPeriodFilterDialog(controller.get().getString(R.string.report_filter_daily),
                R.color.pumpkin_orange, R.color.true_blue, false)
                .show(controller.get().getSupportFragmentManager(), ListPeriodFilterDialog.TAG);
        ShadowLooper.idleMainLooper();

        controller.recreate();
        ShadowLooper.idleMainLooper();

        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(ListPeriodFilterDialog.TAG));
    }
}
