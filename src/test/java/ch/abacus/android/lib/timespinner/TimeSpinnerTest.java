/*
 * Drives the time spinner dialog through its views in Robolectric: times are given in minutes of
 * the day, shown as HH:mm, changed by clicking a time field and setting the knob, and reported to
 * the listener in milliseconds when OK is clicked. Further tests check that the knob still works
 * after the dialog is reopened, that a start off the full hour is shown unrounded, and that a
 * break picked from the popup menu fills the break screen. The spinner helper builds each dialog
 * on a freshly set-up activity.
 */
package ch.abacus.android.lib.timespinner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TimeSpinnerTest {

    @Test
    public void turningTheKnobMovesTheSelectedTimeAndOkReportsTheTimes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimeSpinner spinner = new TimeSpinner(activity, null, R.style.TimeSpinnerThemeBase);
        // Holds start and end from onTimesChosen; an array is used because the anonymous listener
        // can only write into an effectively final variable.
        final long[] chosen = new long[2];
        spinner.setOnTimeSpinnerListener(new TimeSpinner.OnTimeSpinnerListener() {
            public void onCancel() {
            }

            public void onTimesChosen(boolean closedFromOK, Date day, long startTime, long endTime, long breakStart,
                                      long breakEnd, long projectId, long activityId, long addressId) {
                chosen[0] = startTime;
                chosen[1] = endTime;
            }

            public void onRequestCategoryUpdate(int category) {
            }

            public void onSwipe(boolean swipedRight, boolean swipedOnMainScreen) {
            }
        });
        // 480 and 600 minutes are 08:00 and 10:00.
        spinner.setTimesInMinutes(480, 600);
        spinner.show();
        TextView end = spinner.screen.findViewById(R.id.txt_time2);
        assertEquals("10:00", end.getText().toString());

        // Clicking the end time selects it, so the knob then moves the end: knob state 20 gives
        // 600 + 20 = 620 minutes, shown as 10:20.
        end.performClick();
        Knob knob = spinner.screen.findViewById(R.id.knob);
        knob.setState(20);
        assertEquals("10:20", end.getText().toString());

        spinner.screen.findViewById(R.id.b_ok).performClick();
        // Times arrive as minutes times 60000, e.g. 480 × 60000 = 28,800,000 for 08:00 and 620 ×
        // 60000 for the moved end.
        assertEquals(480 * 60000L, chosen[0]);
        assertEquals(620 * 60000L, chosen[1]);
    }

    @Test
    public void endTimeCanBeSelectedAgainAfterTheDialogWasShownBefore() {
        // Show, dismiss and show again reuses the same dialog; the end field must still be
        // selectable and driven by the knob afterwards.
        TimeSpinner spinner = spinner(480, 600);
        spinner.show();
        spinner.dismiss();
        spinner.show();

        TextView end = spinner.screen.findViewById(R.id.txt_time2);
        end.performClick();
        ((Knob) spinner.screen.findViewById(R.id.knob)).setState(20);
        assertEquals("10:20", end.getText().toString());
    }

    @Test
    public void aStartOffTheFullHourIsShownAsGiven() {
        // 483 minutes is 08:03.
        TimeSpinner spinner = spinner(483, 600);
        spinner.show();
        assertEquals("08:03", ((TextView) spinner.screen.findViewById(R.id.txt_time1)).getText().toString());
    }

    /** A 30 minute break picked from the break menu of 08:00-12:00 opens the break screen, the break in the middle. */
    @Test
    public void aBreakPickedFromTheBreakMenuShowsTheBreakScreen() throws InterruptedException {
        TimeSpinner spinner = spinner(480, 720);
        spinner.show();
        spinner.screen.findViewById(R.id.b_coffee).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Index 2 is the 30 minute entry; the midpoint of 480 and 720 is 600 minutes, 10:00, where
        // the break is expected to start.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(2)); // 60, 45, 30 min, ...

        TextView breakStart = spinner.screen.findViewById(R.id.txt_breakindstart);
        // At most 100 rounds of 20 ms; the sleep gives the other thread time to post, and idling
        // the looper runs what it posted, so both are needed before the text appears.
        for (int i = 0; i < 100 && breakStart.getText().length() == 0; i++) {
            Thread.sleep(20); // the update is posted from a timer thread
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals("10:00", breakStart.getText().toString());
        assertEquals("00:30", ((TextView) spinner.screen.findViewById(R.id.txt_breakindlength)).getText().toString());
    }

    /**
     * Builds a spinner on a new activity with start and end in minutes, without showing it.
     */
    private static TimeSpinner spinner(int start, int end) {
        TimeSpinner spinner = new TimeSpinner(Robolectric.buildActivity(Activity.class).setup().get(), null, R.style.TimeSpinnerThemeBase);
        spinner.setTimesInMinutes(start, end);
        return spinner;
    }
}
