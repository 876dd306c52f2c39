package ch.abacus.android.abaclik3.modules.expenses

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import ch.abacus.abaclik3.databinding.ActivityExpensesDetailsBinding
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager
import ch.abacus.android.abaclik2.manager.ItemManager
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.data.ExpenseItem
import ch.abacus.android.abaclik3.libs.data.LookupResultItem
import ch.abacus.android.abaclik3.libs.data.ScannedDocumentItem
import ch.abacus.android.abaclik3.libs.helpers.AbaLookups.ShallowDB
import ch.abacus.android.abaclik3.libs.helpers.Account
import ch.abacus.android.abaclik3.libs.helpers.DocScanner
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import ch.abacus.android.abaclik3.libs.helpers.propertyConstraints.PropertyConstraintManager
import ch.abacus.android.abaclik3.libs.ui.AccountSelectionDialog
import ch.abacus.android.abaclik3.libs.ui.LookupLocationListener
import ch.abacus.android.abaclik3.libs.ui.PaymentChangeDialog
import ch.abacus.android.abaclik3.modules.fabFavorites.FabFavoritesHandler
import java.util.HashMap
import org.koin.core.KoinComponent
import org.koin.core.inject

class ExpensesDetailsActivity : AppCompatActivity(), KoinComponent, View.OnClickListener,
    ExpensePaymentDialog.OnPaymentListener, ExpenseCommentsDialog.CommentsListener,
    ExpenseTaxDialog.OnTaxDialogListener, AccountSelectionDialog.AccountChangeListener,
    LookupLocationListener, ExpenseMerchantDialog.ExpenseMerchantListener, PaymentChangeDialog.PaymentChangeListener, NewPaymentDialog.PaymentAddedListener, DocScanner.CompanyInfoInterface {

    companion object {

        fun startActivityForResult(activity: Activity, expenseId: Long) {
            val intent = Intent(activity, ExpensesDetailsActivity::class.java).apply {
                putExtra("expense_id", expenseId)
            }
            // The request code 5485 must match the one the calling activity checks when the result
            // comes back.
            activity.startActivityForResult(intent, 5485)
        }

        fun startActivity(activity: Activity, expenseId: Long) {
            val intent = Intent(activity, ExpensesDetailsActivity::class.java).apply {
                putExtra("expense_id", expenseId)
            }
            activity.startActivity(intent)
        }

        /**
         * Nullable ids use the Serializable overload of putExtra, so every key is always written
         * and an omitted id is stored as null.
         */
        fun startActivityWithEnumeratorId(activity: Activity, paymentId: Long? = null, routeId: Long? = null, allowanceId: Long? = null, expenseTypeId: Long? = null) {
            val intent = Intent(activity, ExpensesDetailsActivity::class.java).apply {
                putExtra("payment_id", paymentId)
                putExtra("route_id", routeId)
                putExtra("allowance_id", allowanceId)
                putExtra("expense_type_id", expenseTypeId)
            }
            return activity.startActivity(intent)
        }

        /**
         * Lives in the companion, so it is shared by every instance of this activity for as long
         * as the process lives.
         */
        val qrImages: HashMap<String, Boolean> = HashMap()
    }

    lateinit var binding: ActivityExpensesDetailsBinding
    lateinit var item: ExpenseItem

    private val accountManager: AbaCliKAccountManager by inject()
    private val dbHelper: DBHelper by inject()
    private val docScanner: DocScanner by inject()
    private val expensesManager: ExpensesManager by inject()
    private val fabFavoritesHandler: FabFavoritesHandler by inject()
    private val itemManager: ItemManager by inject()
    private val preferenceManager: AbaCliKPreferenceManager by inject()
    private val propertyConstraintManager: PropertyConstraintManager by inject()
    private val refreshDataManager: RefreshDataManager by inject()
    private val taxRatesManager: TaxRatesManager by inject()
    private val userAccount: Account by inject()

    /**
     * Tracks the receipt stack state so that a scan result only expands the stack and never
     * collapses it.
     */
    private var receiptsExpanded = false

    override fun companyInfo(result: ShallowDB.CompanyResult?) {
        if (result != null) {
            // A missing VAT number becomes an empty string, so taxCode is never null in this
            // branch.
            val vatNumber = result.vatInfo?.vatNumber ?: ""
            item.taxCode = vatNumber
            binding.body.txtTaxCode.text =  (if(item.taxCode != null) item.taxCode else "")
            val mcg = result.mcg
            val mcc = result.mcc
            if (mcg != null && mcc != null) {
                if (mainPaymentItem.merchantCodeId != mcg.toInt())
                    // reset expenseType
                    mainPaymentItem.expenseTypeId = 0
                mainPaymentItem.merchantGroupId = mcg.toInt()
                mainPaymentItem.merchantCodeId = mcc.toInt()
            } else {
                // Without both group and code, the group, code and expense type are cleared
                // together so that no stale expense type remains.
                mainPaymentItem.merchantGroupId = 0
                mainPaymentItem.merchantCodeId  = 0
                mainPaymentItem.expenseTypeId  = 0
            }
        } else {
            // A null result clears the tax code and all merchant fields.
            item.taxCode = null
            binding.body.txtTaxCode.text = ""
            mainPaymentItem.merchantGroupId  = 0
            mainPaymentItem.merchantCodeId  = 0
            mainPaymentItem.expenseTypeId  = 0
        }
        refreshViews(false)
    }

    inner class ReceiptAdapterListener : ReceiptAdapterCallback {
        override fun onAddReceipt(path: String?) {
            docScanner.scanReceiptDocument(path, item,  DocScanner.isInvoiceAvailable(accountManager, accountManager.currentAccount))
        }

        override fun onReceiptClicked(scannedDocumentItem: ScannedDocumentItem) {
            docScanner.getReceiptDialog(scannedDocumentItem.pageId)
        }

        override fun onReceiptDelete(scannedDOcumentItem: ScannedDocumentItem) {
            deleteReceipt(scannedDOcumentItem)
        }
    }

    private inner class OnScanListener : DocScanner.OnScanListener {
        override fun onScanReturned(scanResult: LookupResultItem) {
            scanResult.sessionId?.let {
                // Each session id is added only once. A result without a session id skips the
                // image refresh but still expands the stack.
                if (!mainPaymentItem.docScannerSessionIds.contains(it))
                    mainPaymentItem.addDocScannerSessionId(it)
                refreshReceiptImages()
            }
            // only expand stack if it's shown collapsed
            if (!receiptsExpanded) toggleReceipt(true)
        }

        override fun onScanAnalyzed(expenseItem: ExpenseItem) {
            // With no scan on this payment yet, the scanned item replaces the current one. A
            // stored id above zero is kept on it.
            if (mainPaymentItem.docScannerSessionIds.isEmpty()) {
                ExpensesHelper.scannedExpenseItem = expenseItem
                if (item.id > 0) ExpensesHelper.scannedExpenseItem.id = item.id
                // scannedExpenseItem and its id are set before initItem runs.
                initItem(-1L)
                this@ExpensesDetailsActivity.refreshViews(true)
                refreshReceiptImages()
            } else {
                if(item.subType == expenseItem.subType) {
                    // An imported transaction keeps its payments and currency, and only the
                    // invoice, subType and creditor change.
                    if (mainPaymentItem.importedTransaction == null) { // merge the scanned payments into the current item
                        item.payments = expenseItem.payments
                        item.currency = expenseItem.currency
                        // Requires the scanned item to have at least one payment with at least one
                        // session id. Otherwise this throws IndexOutOfBoundsException.
                        val sessionId = expenseItem.payments[0].docScannerSessionIds[0]
                        if (!mainPaymentItem.docScannerSessionIds.contains(sessionId))
                            mainPaymentItem.addDocScannerSessionId(sessionId)
                        updateCreditorAndTaxCode(expenseItem)
                    } else {  // update creditor party for imported transactions
                        if (expenseItem.subType == ExpenseItem.SubType.Invoice)
                            item.invoice = fillInvoiceItemWithExpenseItem(expenseItem.invoice)
                        else
                            item.invoice = null
                        item.subType = expenseItem.subType
                        updateCreditorAndTaxCode(expenseItem)
                    }
                    refreshReceiptImages()
                } else {
                    // On a subtype change, payments and currency stay as they are, and the invoice
                    // is replaced only when the new subtype is Invoice.
                    if (expenseItem.subType == ExpenseItem.SubType.Invoice)
                         item.invoice = fillInvoiceItemWithExpenseItem(expenseItem.invoice)
                    item.subType = expenseItem.subType
                    this@ExpensesDetailsActivity.refreshViews(false)
                    refreshReceiptImages()
                }
            }
         // only expand stack if it's shown collapsed
            if (!receiptsExpanded) toggleReceipt(true)
            // show locationDialog if the creditor is missing or has no country or address
            if (item.subType == ExpenseItem.SubType.Receipt && (item.creditor == null || item.creditor?.country.isNullOrEmpty() || item.creditor?.address.isNullOrEmpty()))
                // Only receipts ask for a location, and only when the creditor, its country or its
                // address is missing.
                showLocationDialog()
        }
    }
    private inner class ReimbursableChangedListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // Writes straight into item without refreshing the views.
            this@ExpensesDetailsActivity.item.setReimbursable(isChecked)
        }
    }

    private inner class BillableChangedListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            this@ExpensesDetailsActivity.item.setBillable(isChecked)
        }
    }

    sealed class DocType() {
        object INVOICE : DocType()
        object RECEIPT : DocType()
    }
}
