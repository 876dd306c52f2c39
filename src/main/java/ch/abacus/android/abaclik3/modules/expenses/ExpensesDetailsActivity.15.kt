package ch.abacus.android.abaclik3.modules.expenses

import android.animation.ObjectAnimator
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import ch.abacus.abaclik3.databinding.ActivityExpensesDetailsBinding
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.data.AccountItem
import ch.abacus.android.abaclik3.libs.data.EntityItem
import ch.abacus.android.abaclik3.libs.data.ExpenseItem
import ch.abacus.android.abaclik3.libs.data.GeoItem
import ch.abacus.android.abaclik3.libs.data.LookupResultItem
import ch.abacus.android.abaclik3.libs.data.MerchantItem
import ch.abacus.android.abaclik3.libs.data.PaymentMethodItem
import ch.abacus.android.abaclik3.libs.data.TaxItem
import ch.abacus.android.abaclik3.libs.helpers.DocScanner
import ch.abacus.android.abaclik3.libs.helpers.DocScannerPostProcessing
import ch.abacus.android.abaclik3.libs.helpers.propertyConstraints.PropertyConstraint
import ch.abacus.android.abaclik3.libs.helpers.propertyConstraints.PropertyConstraintManager
import ch.abacus.android.abaclik3.libs.ui.AbaChronPicker
import ch.abacus.android.abaclik3.libs.ui.AccountSelectionDialog
import ch.abacus.android.abaclik3.libs.ui.LookupLocationListener
import ch.abacus.android.abaclik3.libs.ui.PaymentChangeDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import org.koin.core.KoinComponent

class ExpensesDetailsActivity : AppCompatActivity(), KoinComponent, View.OnClickListener, ExpensePaymentDialog.OnPaymentListener, ExpenseCommentsDialog.CommentsListener, ExpenseTaxDialog.OnTaxDialogListener, AccountSelectionDialog.AccountChangeListener, LookupLocationListener, ExpenseMerchantDialog.ExpenseMerchantListener, PaymentChangeDialog.PaymentChangeListener, NewPaymentDialog.PaymentAddedListener, DocScanner.CompanyInfoInterface {
    private lateinit var binding: ActivityExpensesDetailsBinding
    private var paymentChangeDialog: PaymentChangeDialog? = null
    private var receiptsExpanded: Boolean = false
    private var scanProcessingDialog: AlertDialog? = null
    private var scanProcessingCancelled: Boolean = false
    private var scannedItems: HashMap<DocScannerPostProcessing.Lookup, ExpenseItem>? = null
    private var currentAccount: AbaCliKAccount? = null
    lateinit var item: ExpenseItem

    private fun toggleReceipt(expand: Boolean) {
        binding.head.imgReceipt.setImageResource(if (expand) R.drawable.ic_action_contract else R.drawable.ic_action_expand)

        // On expand the root slides from minus the receipts height up to 0. With a height of 300
        // px it moves from -300 to 0, and collapsing reverses this.
        val from = if (expand) -binding.receipts.root.height else 0
        val to = if (expand) 0 else -binding.receipts.root.height

        ObjectAnimator.ofFloat(binding.root, "translationY", from.toFloat(), to.toFloat())
                .apply {
                    duration = 150
                    start()
                }
        // The state flips on every call, whatever value `expand` has.
        receiptsExpanded = !receiptsExpanded
    }

    /**
     * Create items from the ocr scanner result
     *
     * @param result LookupResultItem
     * @return ExpenseItem
     */
    private fun createScannedItems(result: LookupResultItem): ExpenseItem {
        val docScannerPostProcessing = DocScannerPostProcessing(this)
        docScannerPostProcessing.setOnExpenseListener(object : DocScannerPostProcessing.OnExpenseListener{
            override fun onExpenseReturned(expenseItems: HashMap<DocScannerPostProcessing.Lookup, ExpenseItem>) {
                // Results are dropped once the progress dialog's cancel listener has set this
                // flag, so a cancelled scan never overwrites the expense.
                if (!scanProcessingCancelled) {
                    scanProcessingDialog?.dismiss()
                    scannedItems = expenseItems
                    item = scannedItems!![DocScannerPostProcessing.Lookup.Consolidated_Results]!!

                    // OCR results may carry no account. In that case the expense falls back to the
                    // account item for the current account.
                    if(item.account == null)
                        item.account = userAccount.getAccountItem(currentAccount)

                    if (item.creditor.coords != null) {
                        refreshViews(true)
                    } else {
                        refreshViews(false)
                    }
                }
            }
        })
        docScannerPostProcessing.processResults(result)
        showScanProcessingProgressDialog()
        // This returns the item built directly from the raw OCR result. The consolidated lookup
        // delivered to the listener later replaces `item`, so callers only see this value until
        // processing reports back.
        return docScannerPostProcessing.setExpenseItem(result)
    }

    /**
     * Show a progress dialog while the scan results are processed
     */
    private fun showScanProcessingProgressDialog() {
        // The flag is reset for every new scan, so a cancel from an earlier scan cannot suppress
        // this scan's results.
        scanProcessingCancelled = false
        scanProcessingDialog = getDialogProgressBar().create()
        scanProcessingDialog?.show()
    }

    /**
     * Create the progress dialog
     */
    private fun getDialogProgressBar(): MaterialAlertDialogBuilder {
        return MaterialAlertDialogBuilder(this)
                .setTitle(R.string.scanner_progress_title)
                .setMessage(getString(R.string.scanner_progress_message))
                .setCancelable(false)
                .setOnCancelListener {
                    scanProcessingCancelled = true
                    it.dismiss()
                }
                .setView(ProgressBar(this).apply { layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT) })
    }

    /**
     * Show the date or time picker dialog
     *
     * @param type date, time or datetime
     */
    private fun setTime(type: AbaChronPicker.PickerType) {
        val picker = AbaChronPicker(this, type)
        val value = Calendar.getInstance()
        // A timestamp of 0 ms counts as unset, so the picker opens at the current time instead of
        // 1970.
        if (item.timestamp != null && item.timestamp!!.time != 0L) {
            value.time = item.timestamp!!
        } else {
            value.time = Date()
        }
        picker.setTimestamp(value)
        picker.setOnClickListener(object : AbaChronPicker.OnClickListener{
            override fun onPositiveClick(result: Date) {
                item.timestamp = result
                refreshViews()
            }
        })
        picker.show(supportFragmentManager)
    }

    /**
     * Callback for the placepicker.
     * @param entity the chosen company/location
     */
    override fun placeSelected(entity: EntityItem) {
        item.creditor = entity
        item.creditor.coords = GeoItem(entity.coords.latLng)

        // disable fetching company info if trip planner is selected
        if (getMainPaymentItem().merchantGroupId != MerchantItem.Category.ROUTE.id) {
            docScanner.fetchCompanyInfo(entity, this)
        }

        refreshViews(true)
    }

    override fun taxDialogClosed(taxItems: List<TaxItem>) {
        item.taxes = taxItems

        refreshViews()
    }

    /**
     * Callback for the expense category.
     * This lets an expense category to be chosen.
     * @param category selected merchant category
     * @param code selected merchant code, may be null
     * @param enumerator expense type selected by user, may be null
     */
    override fun merchantSelected(category: MerchantItem.Category, code: MerchantItem.Code?, enumerator: Enumerator?) {
        val mainPayment = getMainPaymentItem()
        mainPayment.merchantGroupId = category.id
        // A missing merchant code is stored as MCC 0.
        mainPayment.merchantCodeId = code?.mcc ?: 0

        val paymentExpenseTypeId = mainPayment.expenseTypeId
        val expenseTypeId = enumerator?.id
        // Custom properties survive only when an expense type is chosen and it equals the previous
        // one. A null enumerator or a different type clears them.
        if (expenseTypeId == null || paymentExpenseTypeId != expenseTypeId) {
            item.customProperties.clear()

            enumerator?.let {
                // Only a comment whose constraint is explicitly NONE is cleared. A property
                // missing from the map leaves its comment untouched.
                val constraintMap = propertyConstraintManager.getPropertyConstraints(it)

                // comment index: 0 = comment, 1 = internal comment, 2 = external comment
                if (constraintMap[PropertyConstraintManager.Property.COMMENT]?.constraint == PropertyConstraint.Constraint.NONE) {
                    item.setComment(null, 0)
                }

                if (constraintMap[PropertyConstraintManager.Property.INTERNAL_COMMENT]?.constraint == PropertyConstraint.Constraint.NONE) {
                    item.setComment(null, 1)
                }

                if (constraintMap[PropertyConstraintManager.Property.EXTERNAL_COMMENT]?.constraint == PropertyConstraint.Constraint.NONE) {
                    item.setComment(null, 2)
                }
            }

            // Allowances keep no creditor, taxes or known payment method, so these are wiped when
            // the category becomes an allowance.
            if (mainPayment.merchantGroupId == MerchantItem.Category.ALLOWANCE.id) {
                item.creditor = null
                mainPayment.paymentMethod.method = PaymentMethodItem.PaymentMethod.Unknown
                item.taxes.clear()
            }
        }
        // This is assigned after the comparison above, so that check still sees the previous type.
        // No enumerator stores 0.
        mainPayment.expenseTypeId = enumerator?.id ?: 0L

        refreshViews(true)

        // Routing starts only after the views are refreshed with the new category.
        if (mainPayment.merchantGroupId == MerchantItem.Category.ROUTE.id) {
            startRoutingActivity()
        }
    }

    /**
     * Callback for the payment dialog
     *
     * @param enumerator the selected payment
     */
    override fun paymentChanged(enumerator: Enumerator) {
        val payments = item.payments
        // With no payments nothing is changed, but the views are still refreshed.
        if (!payments.isEmpty()) {
            val payment = PaymentMethodItem()

            if (enumerator.accountId == null) {
                // payment has no default account, make assumptions
                payment.method = if (enumerator.label == "Invoice") PaymentMethodItem.PaymentMethod.Invoice else PaymentMethodItem.PaymentMethod.Cash
            } else {
                // Only a card category of "debit" gives DebitCard. Any other value, including
                // null, gives CreditCard.
                payment.method = if (enumerator.cardCategory == "debit") PaymentMethodItem.PaymentMethod.DebitCard else PaymentMethodItem.PaymentMethod.CreditCard
                payment.cardNumber = enumerator.cardNumber
            }
            val methodChanged = getMainPaymentItem().paymentMethod.method !== payment.method
            val cardChanged = getMainPaymentItem().paymentMethod.cardNumber != payment.cardNumber
            if (methodChanged || cardChanged) {
                // A statement linked to the old method or card no longer applies, so it is dropped
                // before matching.
                item.statement = null // reset statement, in case user sets an other payment method
            }
            // The new method is assigned before matching, so matchTransaction works on the new
            // payment rather than the old one.
            getMainPaymentItem().paymentMethod = payment

            // try to match this expense with available statements
            matchTransaction()
        }

        refreshViews()
    }

    override fun paymentFetched() {
        paymentChangeDialog?.let {
            // The list is only refreshed while the dialog is showing. A hidden or absent dialog is
            // left alone.
            if (it.isVisible) {
                it.refreshPayments(dbHelper.getAllCardEnumerators(currentAccount?.id))
            }
        }
    }

    override fun paymentRemoved(item: Enumerator) {
        paymentChangeDialog?.let {
            if (it.isVisible) {
                it.paymentDeleted(dbHelper.getAllCardEnumerators(currentAccount?.id), item)
                // A visible dialog handles the removal itself. Otherwise a new dialog is opened
                // with the removed entry filtered out.
                return
            }
        }
        val paymentList = dbHelper.getAllCardEnumerators(currentAccount?.id)
        if (paymentList.contains(item)) {
            paymentList.remove(item)
        }
        showPaymentChangeDialog(paymentList, null)
    }

    override fun paymentAdded(item: Enumerator) {
        // The enumerator is stored first, so the card lists fetched below already contain it.
        dbHelper.insertOrUpdateEnumerator(item)
        paymentChanged(item) // use this payment as default
        paymentChangeDialog?.let {
            if (it.isVisible) {
                it.updatePayments(dbHelper.getAllCardEnumerators(currentAccount?.id), item.cardNumber)
                return
            }
        }
        val paymentList = dbHelper.getAllCardEnumerators(currentAccount?.id)
        // No dialog is opened when the account has no card enumerators.
        if (paymentList.isNotEmpty()) {
            showPaymentChangeDialog(paymentList, null)
        }

    }

    /**
     * Callback for comments dialog.
     * Receives the changed comments as array
     *
     * @param comments array of comments
     */
    override fun commentsChanged(comments: Array<String?>?) {
        item.comments = comments

        refreshViews()
    }

    /**
     * Callback when account is changed in the AccountSelectionDialog
     *
     * @param accountItem the changed AccountItem
     */
    override fun accountChanged(accountItem: AccountItem) {
        //update account and clear contact since it might be from previous account
        currentAccount = accountManager.getById(accountItem.id)
        item.account = accountItem
        clearEnumerators()
        item.contactId = 0

        // apply the deep link parameters again for the changed account
        intent?.data?.let {
            // The deep-link parameters are applied again after the enumerators are cleared, so
            // they fill in values for the new account.
            handleDeepLinkParams(it)
            checkImportedTransactionPayment()
        }

        refreshViews(false)

        // The receipt is rescanned only for a deep link carrying an imported transaction. The scan
        // is posted on the main looper 500 ms after the refresh.
        if (intent?.data != null && getMainPaymentItem().importedTransaction != null) {
            Handler(Looper.getMainLooper()).postDelayed({
                docScanner.scanReceiptDocument(null, item, false)
            }, 500)
        }
    }

}
