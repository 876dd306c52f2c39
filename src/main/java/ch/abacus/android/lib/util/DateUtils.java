package ch.abacus.android.lib.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers.
 */
public final class DateUtils {

	private DateUtils() {
	}

	/**
	 * @return the date moved by the number of calendar days (same time of day)
	 */
	public static Date addDays(Date date, int days) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}
}
