/*
 * Immutable value holder for one timestamp record, with text ids, type, comment and status,
 * several NinjaTimeZone moments and a closed flag.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.timestamps

import ch.abacus.android.abaclik3.api.abaninja.models.activityTypes.NinjaTimeZone

/**
 * Every property except is_closed is nullable, so readers must handle absent values.
 */
data class NinjaTimestamp(
    val id: String?,
    val type: String?,
    val comment: String?,
    val status: String?,
    val group_id: String?,
    val start: NinjaTimeZone?,
    val end: NinjaTimeZone?,
    val created: NinjaTimeZone?,
    val updated: NinjaTimeZone?,
    val deleted: NinjaTimeZone?,
    val is_closed: Boolean,
    val closingDate: NinjaTimeZone?,
    val start_device_id: String?,
    val end_device_id: String?
)
