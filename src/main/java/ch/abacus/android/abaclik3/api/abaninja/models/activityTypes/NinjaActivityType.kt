/*
 * Immutable activity type record where every field may be null except the two Boolean flags, and
 * both timestamps are NinjaTimeZone values.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.activityTypes

data class NinjaActivityType (
    val id: String?,
    val account_id: String?,
    val country_code: String?,
    val activity_number: String?,
    val description: String?,
    val unit: String?,
    val is_count: Boolean,
    val is_billable: Boolean,
    val notes: String?,
    val created_at: NinjaTimeZone?,
    val updated_at: NinjaTimeZone?
)
