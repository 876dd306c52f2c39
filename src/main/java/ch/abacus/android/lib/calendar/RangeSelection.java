package ch.abacus.android.lib.calendar;

import java.util.Date;

/**
 * A range of days: first and last day (at midnight), optional start and end times, and whether
 * the first or last day counts only half.
 */
public class RangeSelection {
    public Date startDate;
    public Date endDate;
    /** The start time on the first day, or null for whole days; set together with endTime. */
    public Date startTime;
    public Date endTime;
    public boolean startDateHalfDay;
    public boolean endDateHalfDay;

    public boolean isStartDateHalfDay() {
        return startDateHalfDay;
    }

    public boolean isEndDateHalfDay() {
        return endDateHalfDay;
    }
}
