/*
 * Provides date helpers that share one fixed zone, Europe/Zurich, which is exposed as the server
 * time zone. Calendars and formatters are created in that zone, and setTime replaces the clock
 * part of a date as seen in it.
 */
package ch.abacus.android.abaclik2.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TripDateUtils {

    private final static TimeZone timeZone = TimeZone.getTimeZone("Europe/Zurich");

    /**
     * Hour and minute are set on a calendar in the server zone, and seconds and milliseconds are
     * zeroed. For example, setTime(d, 8, 30) gives 08:30:00.000 Zurich time on d's Zurich calendar
     * day, whatever zone the device uses.
     */
    public static Date setTime(Date dateToMod, int hour, int minute) {
        Calendar cal = getCalendar();
        cal.setTime(dateToMod);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static SimpleDateFormat getDateFormat(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        sdf.setTimeZone(TripDateUtils.getServerTimeZone());
        return sdf;
    }

    public static Calendar getCalendar() {
        return Calendar.getInstance(TripDateUtils.getServerTimeZone());
    }

    public static TimeZone getServerTimeZone() {
        return timeZone;
    }
}
