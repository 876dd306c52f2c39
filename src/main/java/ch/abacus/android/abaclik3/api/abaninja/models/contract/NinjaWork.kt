/*
 * Records a work entry: nullable integer ids, with start and end times kept as nullable strings.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.contract

data class NinjaWork(
    val id: Int?,
    val user_id: Int?,
    val start_time: String?,
    val end_time: String?
)
