/*
 * Builds dates a given number of months in the past, either as a Calendar or as a string formatted
 * with the US locale, by default as yyyy-MM-dd.
 */
package ch.abacus.android.abaclik3.api.abacus.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs

object ApiFormattingUtils {
    fun getDateString(monthsFromNow: Int, dateFormat: String = "yyyy-MM-dd"): String {
        val pastDate = getCalendar(monthsFromNow)
        val formatter = SimpleDateFormat(dateFormat, Locale.US)

        return formatter.format(pastDate.time)
    }

    fun getCalendar(monthsFromNow: Int): Calendar {
        val pastDate = Calendar.getInstance()

        // abs makes 3 and -3 both mean three months back.
        pastDate.add(Calendar.MONTH, -abs(monthsFromNow))

        return pastDate
    }
}
