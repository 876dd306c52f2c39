/*
 * Checks RangeCalendarView's range picking: two taps set start and end, half days apply only to
 * the ends, one time is applied to both end dates, and a tap before the start restarts the range.
 */
package ch.abacus.android.lib.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import ch.abacus.android.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RangeCalendarViewTest {

    private static Date day(int dayOfMonth, int hour) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, so the dates differ only in day and hour; e.g. day(12, 15)
        // is 12 March 2024 15:00 in the default time zone.
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, dayOfMonth, hour, 0);
        return calendar.getTime();
    }

    @Test
    public void picksARangeWithHalfDaysAndTimes() {
        RangeCalendarView view = new RangeCalendarView(ApplicationProvider.getApplicationContext());
        // The hours are dropped: 12 March 15:00 becomes start 12 March 00:00, and 14 March 09:00
        // becomes end 14 March 00:00.
        view.selectDay(day(12, 15));
        view.selectDay(day(14, 9));
        RangeSelection range = view.getRangeSelection();
        assertEquals(day(12, 0), range.startDate);
        assertEquals(day(14, 0), range.endDate);

        // Day 14 is the range end, so its half day toggles; day 13 lies inside the range and is
        // refused.
        assertTrue(view.toggleHalfDay(day(14, 0)));
        assertFalse(view.toggleHalfDay(day(13, 0)));
        assertTrue(range.isEndDateHalfDay());
        assertFalse(range.isStartDateHalfDay());

        // With true, 8:30 is set on both ends on their own dates, e.g. start = day(12, 8) + 30 ×
        // 60000 ms.
        view.setTime(true, 8, 30);
        assertEquals(day(12, 8).getTime() + 30 * 60000L, range.startTime.getTime());
        assertEquals(day(14, 8).getTime() + 30 * 60000L, range.endTime.getTime());
        assertNotNull(((TextView) view.findViewById(R.id.startDateTextView)).getText());

        // A day before the first one starts the range over.
        view.selectDay(day(10, 0));
        // 10 March is before the 12 March start and restarts the range; 9 March is before 10 March
        // and restarts it again, so start and end are both the 9th.
        view.selectDay(day(9, 0));
        assertEquals(day(9, 0), range.startDate);
        assertEquals(day(9, 0), range.endDate);
    }
}
