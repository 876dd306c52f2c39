/*
 * Timestamp held as a date-time string plus its timezone fields, all nullable.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.activityTypes

data class NinjaTimeZone (
    val dateTime: String?,
    val timezone_type: Int?,
    val timezone: String?
)
