/*
 * Holds one activity record as an immutable data class, whose equals, hashCode, copy and toString
 * all come from the constructor properties below.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.activities

import ch.abacus.android.abaclik3.api.abaninja.models.activityTypes.NinjaTimeZone
import ch.abacus.android.abaclik3.api.abaninja.models.expense.NinjaAttachment

/**
 * Every property is nullable except is_invoiced, so code that creates an instance must always
 * supply that flag and code that reads one must handle null for the rest; quantity is kept as
 * text, not as a number.
 */
data class NinjaActivity(
    val id: String?,
    val employeeNumber: String?,
    val activityId: String?,
    val activityType: String?,
    val location: String?,
    val project: String?,
    val quantity: String?,
    val type: String?,
    val invoice_id: String?,
    val invoice_item_id: String?,
    val is_invoiced: Boolean,
    val comment: String?,
    val status: String?,
    val product_id: String?,
    val product_key: String?,
    val notes: String?,
    val is_closed: Boolean?,

    val date: NinjaTimeZone?,
    val start: NinjaTimeZone?,
    val end: NinjaTimeZone?,
    val creationDate: NinjaTimeZone?,
    val modificationDate: NinjaTimeZone?,
    val deletionDate: NinjaTimeZone?,
    val closingDate: NinjaTimeZone?,

    val attachments: List<NinjaAttachment>?,

    val address: NinjaAddressListActivity?
)
