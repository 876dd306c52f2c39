/*
 * Opens the expense screen and taps its date, which adds a date picker dialog. It clicks a day in
 * the month grid, confirms, and compares the screen's date text with the expected day formatted as
 * "dd. MMM". The second test repeats the same steps with the default time zone set to New York. It
 * restores the earlier zone in finally, so later tests do not run in the changed zone.
 */
package ch.abacus.android.abaclik3.libs.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import ch.abacus.android.abaclik3.R;
import ch.abacus.android.abaclik3.modules.Launcher;
import ch.abacus.android.abaclik3.modules.expenses.ExpensesDetailsActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The expense screen's date opens the date picker; the day picked and confirmed becomes the expense's date. */
@RunWith(RobolectricTestRunner.class)
public class AbaChronPickerTest {

    @Test
    public void picksADay() throws Exception {
        ExpensesDetailsActivity screen = Launcher.open(new Intent(RuntimeEnvironment.getApplication(), ExpensesDetailsActivity.class));
        screen.findViewById(R.id.txt_timestamp_date).performClick();
        Launcher.idle();
        List<Fragment> fragments = screen.getSupportFragmentManager().getFragments();
        // The picker is taken to be the last fragment the manager lists, which holds because the
        // date click is what added it.
        DialogFragment picker = (DialogFragment) fragments.get(fragments.size() - 1);

        GridView month = null; // the grid of days (not the one of weekday names)
        for (GridView grid : Launcher.all(picker.getDialog().getWindow().getDecorView(), GridView.class)) {
            // The day grid is the one whose adapter holds Long items; if several grids do, the
            // last one found wins.
            for (int i = 0; i < grid.getAdapter().getCount(); i++) if (grid.getAdapter().getItem(i) instanceof Long) month = grid;
        }
        int first = 0;
        while (!(month.getAdapter().getItem(first) instanceof Long)) first++;
        // Today 1 picks day 2, any other day picks day 1, so confirming changes the date; day 1 is
        // clicked at position first, day 2 at position first + 1.
        int pick = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1; // a day other than today
        month.performItemClick(null, first + pick - 1, 0);
        Launcher.idle();
        picker.getDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
        Launcher.idle();

        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, pick);
        // The expected value is the current month with its day set to pick; it is compared with
        // characters 5 to 11 of the screen's date text.
        assertEquals(new SimpleDateFormat("dd. MMM", Locale.getDefault()).format(day.getTime()),
                ((TextView) screen.findViewById(R.id.txt_timestamp_date)).getText().toString().substring(5, 12));
    }

    /** West of UTC the picked day is kept (the picker hands over UTC midnight). */
    @Test
    public void picksADayWestOfUtc() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            picksADay();
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
