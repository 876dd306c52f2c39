/*
 * Builds what an absence row shows: drawable ids for the absence's type and status, and a one-line
 * date text. getFormattedDateTimeString picks a range or a single-day layout and builds it from
 * the two private helpers. Those helpers format a date in the server time zone and append a
 * half-day marker or a clock time.
 */
package ch.abacus.android.abaclik3.modules.absences

import android.content.Context
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.data.AbsenceItem
import ch.abacus.android.abaclik3.utils.AbsenceDateUtils
import ch.abacus.android.abaclik3.utils.dayFormatterLocale

object AbsencesHelper {

    /**
     * Each built-in type and its STANDARD variant share one drawable; any other type gets the
     * generic busy icon.
     */
    fun getAbsenceTypeIconResource(absenceType: Enumerator): Int {
        return when (absenceType.absenceTypeEnum) {
            Enumerator.BuiltinAbsenceType.ABSENCE_ACCIDENT_TYPE,
            Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_ACCIDENT_TYPE -> R.drawable.ic_row_absence_type_accident

            Enumerator.BuiltinAbsenceType.ABSENCE_MILITARY_TYPE,
            Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_MILITARY_TYPE -> R.drawable.ic_row_absence_type_military

            Enumerator.BuiltinAbsenceType.ABSENCE_SCHOOL_TYPE,
            Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_SCHOOL_TYPE -> R.drawable.ic_row_absence_type_school

            Enumerator.BuiltinAbsenceType.ABSENCE_SICKNESS_TYPE,
            Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_SICKNESS_TYPE -> R.drawable.ic_row_absence_type_sickness

            Enumerator.BuiltinAbsenceType.ABSENCE_VACATION_TYPE,
            Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_VACATION_TYPE -> R.drawable.ic_row_absence_type_vacation

            else -> R.drawable.ic_action_event_busy
        }
    }

    /**
     * Approved, replaced and booked share the done icon; any other status besides declined returns
     * 0, which is never a valid Android resource id.
     */
    fun getAbsenceStateIconResource(absence: AbsenceItem): Int {
        return when (absence.absenceStatus) {
            Item.AbsenceStatus.APPROVED,
            Item.AbsenceStatus.REPLACED,
            Item.AbsenceStatus.BOOKED -> R.drawable.ic_action_done

            Item.AbsenceStatus.DECLINED -> R.drawable.ic_action_denied

            else -> 0
        }
    }

    fun getFormattedDateTimeString(context: Context, absence: AbsenceItem): String {
        var string: String

        // A nonzero quantity gives "start - end"; zero gives one day, e.g. startTime 08:00 and
        // endTime 12:00 give "<day> 08:00 - 12:00".
        if (absence.quantity != 0L) {

            string = "${getFormattedStartDate(context, absence)} - ${getFormattedEndDate(context, absence)}"

        } else {

            string = getFormattedStartDate(context, absence)

            // A half-day end takes precedence over endTime; the dash appears only after a start
            // time, so an end time alone reads "<day> 12:00".
            if (absence.endHalfDay) {
                string += " ${context.getString(R.string.calendar_option_only_morning)}"
            } else if (absence.endTime != null) {
                if (absence.startTime != null) {
                    string += " -"
                }
                string += " ${absence.endTime}"
            }
        }

        return string
    }

    private fun getFormattedStartDate(context: Context, item: AbsenceItem): String {
        val simpleDateFormat = dayFormatterLocale
        // The zone is set before formatting so the day follows the server's zone, not the
        // device's.
        simpleDateFormat.timeZone = AbsenceDateUtils.getServerTimeZone()
        var string = simpleDateFormat.format(item.timestamp)
        if (item.startHalfDay) {
            string += " ${context.getString(R.string.calendar_indicator_pm)}"
        } else if (item.startTime != null) {
            string += " ${item.startTime}"
        }
        return string
    }

    private fun getFormattedEndDate(context: Context, item: AbsenceItem): String {
        val simpleDateFormat = dayFormatterLocale
        simpleDateFormat.timeZone = AbsenceDateUtils.getServerTimeZone()
        // Unlike the start, this formats endTimeAsDate and marks a half-day end as AM.
        var string = simpleDateFormat.format(item.endTimeAsDate())
        if (item.endHalfDay) {
            string += " ${context.getString(R.string.calendar_indicator_am)}"
        } else if (item.endTime != null) {
            string += " ${item.endTime}"
        }
        return string
    }
}
