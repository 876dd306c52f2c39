/*
 * Holds one activity record as a data class with no logic of its own beyond the generated equals,
 * hashCode, toString and copy; its timestamps are NinjaTimeZone values and its address is a
 * NinjaAddressList.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.activities

import ch.abacus.android.abaclik3.api.abaninja.models.activityTypes.NinjaTimeZone
import ch.abacus.android.abaclik3.api.abaninja.models.address.NinjaAddressList
import ch.abacus.android.abaclik3.api.abaninja.models.expense.NinjaAttachment

import java.math.BigDecimal
import java.util.ArrayList

/**
 * Every property is nullable, so callers must handle each missing value; attachments is a mutable
 * ArrayList, so its contents can change even though the reference is val.
 */
data class NinjaActivityPost(
    val id: String?,
    val employeeEmail: String?,
    val activityId: Long?,
    val type: String?,
    val comment: String?,
    val status: String?,
    val quantity: BigDecimal?,
    val date: NinjaTimeZone?,
    val start: NinjaTimeZone?,
    val end: NinjaTimeZone?,
    val creationDate: NinjaTimeZone?,
    val modificationDate: NinjaTimeZone?,
    val deletionDate: NinjaTimeZone?,
    val attachments: ArrayList<NinjaAttachment>?,
    val address: NinjaAddressList?,
    val product_id: String?,
    val product_key: String?,
    val notes: String?,
    val is_closed: Boolean?
)
