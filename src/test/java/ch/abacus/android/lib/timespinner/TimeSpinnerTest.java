package ch.abacus.android.lib.timespinner;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TimeSpinnerTest {

    @Test
    public void turningTheKnobMovesTheSelectedTimeAndOkReportsTheTimes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimeSpinner spinner = new TimeSpinner(activity, null, R.style.TimeSpinnerThemeBase);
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
        spinner.setTimesInMinutes(480, 600);
        spinner.show();
        TextView end = spinner.screen.findViewById(R.id.txt_time2);
        assertEquals("10:00", end.getText().toString());

        end.performClick();
        Knob knob = spinner.screen.findViewById(R.id.knob);
        knob.setState(20);
        assertEquals("10:20", end.getText().toString());

        spinner.screen.findViewById(R.id.b_ok).performClick();
        assertEquals(480 * 60000L, chosen[0]);
        assertEquals(620 * 60000L, chosen[1]);
    }

    @Test
    public void endTimeCanBeSelectedAgainAfterTheDialogWasShownBefore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimeSpinner spinner = new TimeSpinner(activity, null, R.style.TimeSpinnerThemeBase);
        spinner.setTimesInMinutes(480, 600);
        spinner.show();
        spinner.dismiss();
        spinner.show();

        TextView end = spinner.screen.findViewById(R.id.txt_time2);
        end.performClick();
        ((Knob) spinner.screen.findViewById(R.id.knob)).setState(20);
        assertEquals("10:20", end.getText().toString());
    }
}
