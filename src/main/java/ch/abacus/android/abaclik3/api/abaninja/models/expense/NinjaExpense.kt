/*
 * Collects one expense's data in a data class: its transactions, comments, dates, attachments,
 * amount, VAT, location, payments, status, address and invoice details.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.expense

import ch.abacus.android.abaclik3.api.abaninja.models.address.NinjaAddressList
import ch.abacus.android.abaclik3.api.abaninja.models.transaction.NinjaTransaction

/**
 * Every field may be null except billable and reimbursable, which are plain Booleans and must
 * always be given; amount is a Float, while date, modificationDate, status and type stay raw
 * strings.
 */
data class NinjaExpense(val transactions: List<NinjaTransaction>?,
                        val merchantGroup: Int?, val merchantCode: String?, val internalComment: String?,
                        val externalComment: String?, val comment: String?, val modificationDate: String?,
                        val employee: String?, val date: String?, val attachments: List<NinjaAttachment>?,
                        val currency: String?, val amount: Float?, val vat: List<NinjaVat>?,
                        val location: NinjaLocation?, val payments: List<NinjaPayment>?,
                        val status: String?, val type: String?, val extras: List<NinjaPaymentExtra>?,
                        val id: String?, val creditCard: String?, val address: NinjaAddressList?,
                        val billable: Boolean, val reimbursable: Boolean, val validationError: ValidationError?,
                        val invoiceDetails: NinjaInvoiceDetails?)
