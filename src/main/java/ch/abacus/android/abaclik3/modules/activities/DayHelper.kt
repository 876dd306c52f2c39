/*
 * Works out per-day figures for timesheet or in/out items: total minutes, earliest start and
 * latest end. It also finds a free time slot just before or after a day's items using the loaded
 * working hours, and checks items for overlaps. Items come either from the account-scoped
 * managers, chosen by item type, or from a list the caller passes in. In both cases they are
 * grouped by day and looked up with date.resetTimePart(). Working hours are loaded in init, so the
 * slot searches rely on construction having run first. The companion object compares calendar days
 * in CET and formats durations.
 */
package ch.abacus.android.abaclik3.modules.activities

import android.content.Context
import ch.abacus.android.abaclik2.activity.workinghours.ManageWorkinghours
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.data.BaseItem
import ch.abacus.android.abaclik3.modules.inout.InOutManager
import ch.abacus.android.abaclik3.modules.timesheets.TimesheetManager
import org.koin.core.KoinComponent
import org.koin.core.inject
import org.koin.core.qualifier.named
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone
import kotlin.math.abs

class DayHelper(val context: Context) : KoinComponent {

    /**
     * Both managers are resolved from the same Koin scope id, which is created on first use and
     * shared by every DayHelper.
     */
    private val timesheetManager: TimesheetManager =
        getKoin().getOrCreateScope("account_scope", named("account_scope")).get()
    private val inOutManager: InOutManager =
        getKoin().getOrCreateScope("account_scope", named("account_scope")).get()
    private val accountManager: AbaCliKAccountManager by inject()

    /**
     * Loads working hours before any slot search reads them through
     * ManageWorkinghours.getWorkingHours.
     */
    init {
        val accountId = accountManager.currentAccountId
        if (accountId == null) {
            // Without a current account, working hours are loaded for account id 0.
            ManageWorkinghours.load(context, 0L)
        } else {
            ManageWorkinghours.load(context, accountId)
        }
    }

    /**
     * Start and end are minutes since midnight; -1 marks a bound that is not set yet, which the
     * free-slot searches test for.
     */
    data class TimeSlot(
        var startTime: Int = -1,
        var endTime: Int = -1
    )

    /**
     * The long form splits signed minutes and leaves out zero parts, so 125 gives the hours text
     * for 2 and the minutes text for 5. The short form uses decimal hours of the absolute value at
     * two places, half-up, so -90 gives 1.50.
     */
    fun formatGapMinutes(minutes: Int, shortVersion: Boolean = false): String {
        if (!shortVersion) {
            val hours = minutes / 60
            val mins = minutes % 60
            val hoursString = if (hours != 0) context.getString(R.string.hours, hours.toString()) else ""
            val minsString = if (mins != 0) context.getString(R.string.minutes, mins.toString()) else ""
            return "$hoursString $minsString"
        } else {
            return context.getString(
                R.string.hours,
                BigDecimal(abs(minutes) / 60.0).setScale(2, RoundingMode.HALF_UP)
                    .toPlainString()
            )
        }
    }

    /**
     * Only items whose activityType is Item add their minutes. A day with no items, or an
     * unsupported type, gives 0.
     */
    fun getDayTotal(itemType: BaseItem.Type, date: Date) =
        getDayItems(itemType, date)?.sumOf { if (it.activityType == BaseItem.ActivityType.Item) it.totalTimeInMinutes() else 0 }
            ?: 0

    fun getDayTotal(items: List<BaseItem>, date: Date) =
        getDayItems(items, date)?.sumOf { if (it.activityType == BaseItem.ActivityType.Item) it.totalTimeInMinutes() else 0 }
            ?: 0

    /**
     * Earliest start in minutes, or 0 when the day has no items; getPreviousFreeTimeSlot reads 0
     * as "nothing to precede".
     */
    fun getDayStart(itemType: BaseItem.Type, date: Date) =
        getDayItems(itemType, date)?.minByOrNull { it.startTimeInMinutes() }?.startTimeInMinutes()
            ?: 0

    fun getDayStart(items: List<BaseItem>, date: Date) =
        getDayItems(items, date)?.minByOrNull { it.startTimeInMinutes() }?.startTimeInMinutes() ?: 0

    /**
     * Latest end in minutes, or 0 when the day has no items.
     */
    fun getDayEnd(itemType: BaseItem.Type, date: Date) =
        getDayItems(itemType, date)?.maxByOrNull { it.endTimeInMinutes() }?.endTimeInMinutes() ?: 0

    fun getDayEnd(items: List<BaseItem>, date: Date) =
        getDayItems(items, date)?.maxByOrNull { it.endTimeInMinutes() }?.endTimeInMinutes() ?: 0


    private fun getTimeSlots(date: Date): ArrayList<TimeSlot> {
        return getTimeSlots(false, date)
    }

    /**
     * Copies each working-hours entry into a new TimeSlot, so callers can change the result
     * without touching the stored working hours; reverse only flips the order.
     */
    private fun getTimeSlots(reverse: Boolean, date: Date): ArrayList<TimeSlot> {
        val timeSlots = ArrayList<TimeSlot>()
        val workingHours =
            if (reverse) ManageWorkinghours.getWorkingHours(date).reversed() else ManageWorkinghours.getWorkingHours(
                date
            )
        workingHours.forEach {
            timeSlots.add(
                TimeSlot(
                    startTime = it.startTime,
                    endTime = it.endTime
                )
            )
        }
        return timeSlots
    }

    fun getPreviousFreeTimeSlot(items: List<BaseItem>, day: Date): TimeSlot? {
        return getPreviousFreeTimeSlot(getDayStart(items, day), day)
    }


    /**
     * A day start of 0 means there are no items, so no earlier slot is offered. Every slot is
     * tested against the day start, and the candidate is replaced by a matched slot that ends
     * later than the previous match.
     */
    private fun getPreviousFreeTimeSlot(dayStart: Int, date: Date): TimeSlot? {
        if (dayStart == 0) return null
        // endTime stays -1 unless a working slot matches, which is what the fallback below checks.
        var timeSlot = TimeSlot(startTime = dayStart)
        var freeTimeStart = 0
        getTimeSlots(date).forEach {
            // Keeps the slot that ends at or before the day start with the latest end. With slots
            // 480–720 and 780–1020 and a day start of 800, only 480–720 qualifies.
            if (dayStart >= it.endTime && freeTimeStart < it.endTime) {
                freeTimeStart = it.endTime
                timeSlot = it
            }
        }
        // No working-hours slot found: fall back to the hour before the day start
        if (timeSlot.endTime < 0 && timeSlot.startTime > 0) {
            timeSlot.endTime = timeSlot.startTime
            // The start is clamped at midnight, so a day start of 30 gives 0–30.
            timeSlot.startTime -= 60
            if (timeSlot.startTime < 0) timeSlot.startTime = 0
        }
        return if (timeSlot.endTime >= 0) timeSlot else null
    }

    fun getNextFreeTimeSlot(itemType: BaseItem.Type, day: Date): TimeSlot? {
        val dayEnd = getDayEnd(itemType, day)
        // A day that already ends at midnight (1440) has no later free time.
        if (dayEnd == 24 * 60) return null
        var timeSlot = TimeSlot(endTime = dayEnd)
        var freeTimeEnd = 24 * 60
        getTimeSlots(day).forEach {
            // After a match, timeSlot is the matched slot, so its end, not dayEnd, is compared
            // from then on. With slots 480–720 and 780–1020 and a day end of 700, the result is
            // 780–1020.
            if (timeSlot.endTime <= it.startTime && freeTimeEnd > it.startTime) {
                freeTimeEnd = it.startTime
                timeSlot = it
            }
        }
        // No slot starts after the day end, so look for a slot that contains the day end and cut
        // it to start there. A day end of 700 inside 480–720 gives 700–720. The change only
        // affects the copy made by getTimeSlots.
        if (timeSlot.startTime < 0) {
            getTimeSlots(day).forEach {
                if (timeSlot.endTime > it.startTime && timeSlot.endTime < it.endTime) {
                    it.startTime = dayEnd
                    timeSlot = it
                }
            }
        }
        // No working-hours slot found: fall back to the hour after the day end
        if (timeSlot.startTime < 0) {
            // A day end of 1400 gives 1400–1460, which is clipped to 1400–1440.
            timeSlot = TimeSlot(startTime = dayEnd, endTime = dayEnd + 60)
            if (timeSlot.endTime > 24 * 60) timeSlot.endTime = 24 * 60
        }
        return if (timeSlot.endTime >= 0) timeSlot else null
    }

    /**
     * Times count as half-open ranges, so items that only touch do not clash. An existing 480–600
     * still lets 600–660 be added. Returns false at the first overlap.
     */
    fun canAddItemToDay(date: Date, itemToAdd: BaseItem): Boolean {
        val type = itemToAdd.type
        val dayItems = getDayItems(type, date)
        if (dayItems != null) {
            for (item in dayItems) {
                if (!(item.endTimeInMinutes() <= itemToAdd.startTimeInMinutes() || item.startTimeInMinutes() >= itemToAdd.endTimeInMinutes())) return false
            }
        }
        return true
    }

    /**
     * Every item of date1 must fit among date2's items; if date1 has no items, the result is true.
     */
    fun canMergeDays(date1: Date, date2: Date, itemType: BaseItem.Type): Boolean {
        val itemsToMerge = getDayItems(itemType, date1)
        itemsToMerge?.forEach {
            if (!canAddItemToDay(date2, it)) {
                return false
            }
        }
        return true
    }


    /**
     * Types other than Timesheet and InOut yield null, which the callers above turn into 0 or
     * true.
     */
    private fun getDayItems(type: BaseItem.Type, date: Date): List<BaseItem>? {
        return when (type) {
            BaseItem.Type.Timesheet -> timesheetManager.getTimesheetItemsGroupedByDate(false)[date.resetTimePart()]
            BaseItem.Type.InOut -> inOutManager.getInOutItemsGroupedByDate(false)[date.resetTimePart()]
            else -> null
        }
    }

    /**
     * Finds only items whose dateOnlyTimestamp() equals date.resetTimePart() for the given date.
     */
    private fun getDayItems(items: List<BaseItem>, date: Date): List<BaseItem>? {
        return items.groupBy { it.dateOnlyTimestamp() }[date.resetTimePart()]
    }

    companion object {

        /**
         * Time zone for the day comparisons in isRelativeDay.
         */
        const val TIMEZONE = "CET"

        fun isToday(date: Date): Boolean {
            return isRelativeDay(date, Date(), 0)
        }

        fun isTomorrow(date: Date): Boolean {
            return isRelativeDay(date, Date(), 1)
        }

        val tomorrow: Date
            get() {
                return getRelativeDay(Date(), 1)
            }

        fun isYesterday(date: Date): Boolean {
            return isRelativeDay(date, Date(), -1)
        }

        val yesterday: Date
            get() {
                return getRelativeDay(Date(), -1)
            }

        fun isSameDay(date1: Date, date2: Date): Boolean {
            return isRelativeDay(date1, date2, 0)
        }

        /**
         * Hours are not wrapped at 24: 3725 gives 01:02:05 and 90000 gives 25:00:00.
         */
        fun formatSeconds(totalSeconds: Int): String {
            val seconds = totalSeconds % 60
            val minutes = totalSeconds / 60 % 60
            val hours = totalSeconds / 3600

            return hours.toString().padStart(2, '0') + ":" +
                    minutes.toString().padStart(2, '0') + ":" +
                    seconds.toString().padStart(2, '0')
        }

        /**
         * Moves date2 by dayOffset days in CET, then compares year and day-of-year. isTomorrow(d)
         * is therefore true when d falls on the CET day after now.
         */
        private fun isRelativeDay(date1: Date, date2: Date, dayOffset: Int): Boolean {
            val control = GregorianCalendar.getInstance(TimeZone.getTimeZone(TIMEZONE))
            control.time = date2
            control.add(Calendar.DAY_OF_YEAR, dayOffset)

            val test = GregorianCalendar.getInstance(TimeZone.getTimeZone(TIMEZONE))
            test.time = date1
            return (test[Calendar.YEAR] == control[Calendar.YEAR] && test[Calendar.DAY_OF_YEAR] == control[Calendar.DAY_OF_YEAR])
        }

        /**
         * Uses the default-zone Calendar rather than CET, and shifts the reset date by whole days.
         */
        private fun getRelativeDay(date: Date, dayOffset: Int): Date {
            val calendar = Calendar.getInstance()
            calendar.time = date.resetTimePart()
            calendar.add(Calendar.DAY_OF_YEAR, dayOffset)
            return calendar.time
        }
    }

    /**
     * Skips the item itself by id, and uses the same strict overlap test as canAddItemToDay, so
     * items that only touch are not conflicts.
     */
    fun hasConflicts(item: BaseItem, items: List<BaseItem>) : Boolean {
        items.forEach {
            if (it.id != item.id && it.endTimeInMinutes() > item.startTimeInMinutes() && it.startTimeInMinutes() < item.endTimeInMinutes()) {
                // Overlapping with another item
                return true
            }
        }
        return false
    }

}
