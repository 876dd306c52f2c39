package ch.abacus.android.lib.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar helpers (in the default time zone).
 */
public final class CalendarUtils {

	private CalendarUtils() {
	}

	/**
	 * @return a calendar at the date's day, at hour:minute:00.000
	 */
	public static Calendar getCalendar(Date date, int hourOfDay, int minute) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	/**
	 * Sets the calendar to the start of its day.
	 */
	public static Calendar setMidnight(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	public static boolean sameDay(Date a, Date b) {
		final Calendar ca = Calendar.getInstance();
		ca.setTime(a);
		final Calendar cb = Calendar.getInstance();
		cb.setTime(b);
		return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Sets calendar to the start of the date's day.
	 *
	 * @return calendar
	 */
	public static Calendar getDayOfDate(Date date, Calendar calendar) {
		calendar.setTime(date);
		return setMidnight(calendar);
	}

	/**
	 * @return the date with seconds and milliseconds cut off
	 */
	public static Date roundToMinutes(Date date) {
		if (date == null) {
			return null;
		}
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}
}
