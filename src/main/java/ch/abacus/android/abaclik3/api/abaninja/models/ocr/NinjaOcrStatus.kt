/*
 * Holds an invoice's OCR status. The three ids are non-null, while invoice number and status may
 * be null.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.ocr

data class NinjaOcrStatus (
    val account_id: Int,
    val user_id: Int,
    val invoice_id: Int,
    val invoice_no: String?,
    val invoice_status: String?
)
