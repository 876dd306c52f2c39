/*
 * Records one period with type, status and group id; start, end and deleted all use NinjaTimeZone,
 * and every field may be null.
 */
package ch.abacus.android.abaclik3.api.abaninja.models

import ch.abacus.android.abaclik3.api.abaninja.models.activityTypes.NinjaTimeZone

data class NinjaPeriod(
    val id: String?,
    val type: String?,
    val comment: String?,
    val status: String?,
    val group_id: String?,
    val start: NinjaTimeZone?,
    val end: NinjaTimeZone?,
    val start_device_id: String?,
    val end_device_id: String?,
    val deleted: NinjaTimeZone?,
    val is_closed: Boolean?
)
