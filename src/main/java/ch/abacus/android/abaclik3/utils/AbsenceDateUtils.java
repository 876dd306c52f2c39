/*
 * Keeps date handling in one fixed time zone, Europe/Zurich, instead of the device default, so
 * calendars, formatters and time-of-day adjustments all agree. setTime works on a calendar from
 * getCalendar, and getServerTimeZone exposes that zone to callers.
 */
package ch.abacus.android.abaclik3.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AbsenceDateUtils {

    /**
     * The zone every helper here shares; the device's own time zone is never consulted.
     */
    private static final TimeZone timeZone = TimeZone.getTimeZone("Europe/Zurich");

    /**
     * The calendar day is taken in the Zurich zone, not UTC. For example, 23:30 UTC on a winter
     * day is already 00:30 the next day in Zurich, so setTime(date, 8, 0) gives 08:00 on that next
     * day. Calendar is lenient by default, so an hour such as 25 rolls into the following day.
     */
    public static Date setTime(Date date, int hourOfDay, int minuteOfHour) {
        Calendar calendar = getCalendar();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minuteOfHour);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static SimpleDateFormat getDateFormat(String pattern) {
        // Each call returns a new formatter, so callers never share one. It uses the device locale
        // for names but formats in the fixed zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        dateFormat.setTimeZone(timeZone);
        return dateFormat;
    }

    public static Calendar getCalendar() {
        return Calendar.getInstance(timeZone);
    }

    public static TimeZone getServerTimeZone() {
        return timeZone;
    }

}
