/*
 * Turns a past Date into a relative phrase such as "5 Minutes ago" or "Vor 5 Minuten", choosing
 * English or German by the default locale's language. For any other language it returns the date
 * formatted by dayTimeFormatterLocale. A null date gives an empty string.
 */
package ch.abacus.android.abaclik3.deepbox.utils

import ch.abacus.android.abaclik3.utils.dayTimeFormatterLocale
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object TimeAgoParser {
    fun convertTimeToText(dateParam: Date?): String {
        var convTime: String = ""
        val language = Locale.getDefault().language
        if (dateParam == null) {
            return ""
        }
        if (language != "en" && language != "de") {
            return dayTimeFormatterLocale.format(dateParam)
        }
        try {
            val nowDate = Date()
            // A date in the future gives a negative difference, which is below 60 and so takes the
            // seconds branch with a negative count.
            val dateDiff = nowDate.time - dateParam.time
            // Each conversion truncates toward zero, so 119 seconds counts as 1 minute.
            val second = TimeUnit.MILLISECONDS.toSeconds(dateDiff)
            val minute = TimeUnit.MILLISECONDS.toMinutes(dateDiff)
            val hour = TimeUnit.MILLISECONDS.toHours(dateDiff)
            val day = TimeUnit.MILLISECONDS.toDays(dateDiff)
            // Checks run from the smallest unit upward and the first one that fits wins, so only
            // differences of 1 to 6 whole days reach the final day branch.
            if (language == "en") {
                if (second < 60) {
                    convTime = "$second Seconds ago"
                } else if (minute < 60) {
                    convTime = "$minute Minutes ago"
                } else if (hour < 24) {
                    convTime = "$hour Hours ago"
                } else if (day >= 7) {
                    convTime = if (day > 360) {
                        (day / 360).toString() + " Years ago"
                    } else if (day > 30) {
                        (day / 30).toString() + " Months ago"
                    } else {
                        (day / 7).toString() + " Week ago"
                    }
                } else if (day < 7) {
                    convTime = "$day Days ago"
                }
            } else {
                // The German branch uses the same thresholds and divisors as the English one.
                if (second < 60) {
                    convTime = "Vor $second Sekunden"
                } else if (minute < 60) {
                    convTime = "Vor $minute Minuten"
                } else if (hour < 24) {
                    convTime = "Vor $hour Stunden"
                } else if (day >= 7) {
                    convTime = if (day > 360) {
                        "Vor " + (day / 360).toString() + " Jahren"
                    } else if (day > 30) {
                        "Vor " + (day / 30).toString() + " Monaten"
                    } else {
                        "Vor " + (day / 7).toString() + " Wochen"
                    }
                } else if (day < 7) {
                    convTime = "Vor $day Tagen"
                }
            }
        } catch (e: Exception) {
            // If anything throws, the stack trace is printed and convTime keeps its empty value,
            // which is returned.
            e.printStackTrace()
        }
        return convTime
    }
}
