/*
 * Supplies date formatters and builds a week header label. The server formatter is one shared
 * instance, while each locale formatter is a getter that builds a new SimpleDateFormat on every
 * read, so it follows the current default locale. formatWeekGroupingHeader joins a localized week
 * label, the timestamp in FilterDate.WEEK's format, and the Monday-to-Sunday range of that week.
 */
package ch.abacus.android.abaclik3.utils

import android.content.Context
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.modules.base.FilteredActivitiesListAdapter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

// date format used for server timestamps
val simpleDateFormatServer = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault())

/**
 * For L10N and dynamic locale switches. Grouping keys for timeline, date and time formatting
 */
val dayFormatterLocale: SimpleDateFormat
    get() = SimpleDateFormat("EEE, dd. MMM yyyy", Locale.getDefault())
val weekFormatterLocale: SimpleDateFormat
    get() = SimpleDateFormat("ww", Locale.getDefault())
val monthFormatterLocale: SimpleDateFormat
    get() = SimpleDateFormat("MMM yyyy", Locale.getDefault())
val yearFormatterLocale: SimpleDateFormat
    get() = SimpleDateFormat("yyyy", Locale.getDefault())
val timeFormatterLocale: SimpleDateFormat
    get() = SimpleDateFormat("HH:mm", Locale.getDefault())
val dayTimeFormatterLocale: SimpleDateFormat
    get() = SimpleDateFormat("EEE, dd. MMM yyyy, HH:mm", Locale.getDefault())

fun formatWeekGroupingHeader(context: Context, timestamp: Date): String {
    val sb = StringWriter(0)
    sb.append(context.getString(R.string.report_filter_week))
        .append(" ")
    sb.append(FilteredActivitiesListAdapter.FilterDate.WEEK.dateFormat.format(timestamp))
    val calendar = Calendar.getInstance()
    calendar.time = timestamp
    val dayDateFormatter = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
    // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and (d + 5) % 7 is the number of days
    // since Monday. For example, Wednesday 4 gives 2 and Sunday 1 gives 6, so subtracting it
    // always lands on Monday.
    calendar.add(Calendar.DATE, -((calendar[Calendar.DAY_OF_WEEK] + 5) % 7))
    sb.append(" (")
        .append(dayDateFormatter.format(calendar.time))
        .append(" - ")
    // Six days after Monday is Sunday, the end of the range.
    calendar.add(Calendar.DATE, 6)
    sb.append(dayDateFormatter.format(calendar.time))
        .append(")")
    return sb.toString()
}
