/*
 * Holds one OCR-derived booking row: account and contra account, booking text, reference, tax
 * rate, debit and credit values, currency and linked invoice. Every field is nullable, so absent
 * values stay null.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.ocr

data class NinjaOcrInfo (
    val account_id: Int?,
    val user_id: Int?,
    val valuta_data: String?,
    val booking_tpye: Int?,
    val booking_text: String?,
    val reference: String?,
    val account_number: Int?,
    val account_description: String?,
    val contra_account_number: Int?,
    val contra_account_description: String?,
    val tax_rate: Int?,
    val debit_value: Int?,
    val credit_value: Int?,
    val currency_code: String?,
    val invoice_id: Int?,
    val invoice_no: String?
)
