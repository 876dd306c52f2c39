package ch.abacus.android.abaclik3.modules.expenses

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import ch.abacus.abaclik3.databinding.ActivityExpensesDetailsBinding
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik3.libs.data.ExpenseItem
import ch.abacus.android.abaclik3.libs.data.InvoiceItem
import ch.abacus.android.abaclik3.libs.helpers.DocScanner
import ch.abacus.android.abaclik3.libs.ui.AccountSelectionDialog
import ch.abacus.android.abaclik3.libs.ui.LookupLocationListener
import ch.abacus.android.abaclik3.libs.ui.PaymentChangeDialog
import ch.abacus.android.abaclik3.utils.AbaUtils
import ch.abacus.android.abaclik3.utils.initTransitionReceivingActivity
import org.koin.core.KoinComponent

class ExpensesDetailsActivity : AppCompatActivity(), KoinComponent, View.OnClickListener,
    ExpensePaymentDialog.OnPaymentListener, ExpenseCommentsDialog.CommentsListener,
    ExpenseTaxDialog.OnTaxDialogListener, AccountSelectionDialog.AccountChangeListener, LookupLocationListener,
    ExpenseMerchantDialog.ExpenseMerchantListener, PaymentChangeDialog.PaymentChangeListener,
    NewPaymentDialog.PaymentAddedListener, DocScanner.CompanyInfoInterface {

    lateinit var item: ExpenseItem

    private var activityOpenedViaDeeplink = false
    lateinit var binding: ActivityExpensesDetailsBinding
    private var currentAccount: AbaCliKAccount? = null

    /**
     * Tells rescanPage which kind of document to scan the page as.
     */
    sealed class DocType {
        object RECEIPT : DocType()
        object INVOICE : DocType()
    }

    private fun handleTimeTextViewVisibility() {
        currentAccount?.let { currentAccount ->
            val accountPrefs =
                getPreferenceManager().getAccount(
                    getAccountManager(),
                    currentAccount.id
                )
            // The preference is stored as a string, so only the exact value "true" counts. This
            // only makes the time visible and never hides it; with no current account nothing
            // changes.
            if (accountPrefs?.get(getString(ch.abacus.android.abaclik3.R.string.pref_key_show_time_expenses)) == "true") {
                binding.body.txtTimestampTime.visibility = View.VISIBLE
            }
        }
    }

    private fun handleDocTypeSelectorVisibility() {
        val invoiceTypeHandled = setOf(InvoiceItem.InvoiceType.ESR_EU,InvoiceItem.InvoiceType.ESR_CH,InvoiceItem.InvoiceType.QR_EU,InvoiceItem.InvoiceType.QR_CH)
        binding.receipts.scanTypeDropdown.scanTypeSelectionIndicator.visibility = View.GONE
        binding.receipts.scanTypeDropdown.scanTypeTitle.text = getString(ch.abacus.android.abaclik3.R.string.expenses_receipt)
        // The title falls back to receipt. It reads invoice only for an Invoice subtype that has
        // an invoice attached. For the four listed invoice types the choice is also locked.
        if (item.invoice != null && item.subType == ExpenseItem.SubType.Invoice) {
            binding.receipts.scanTypeDropdown.scanTypeTitle.text = getString(ch.abacus.android.abaclik3.R.string.expenses_invoice)
           if (item.invoice!!.invoiceType in invoiceTypeHandled) {
                binding.receipts.scanTypeDropdown.selectScanTypeContainer.setOnClickListener(null)
                binding.receipts.scanTypeDropdown.scanTypeSelectionIndicator.visibility = View.GONE
            }
        }
        // Each of the following checks only locks the selector. None of them unlocks it, so a
        // single matching condition is enough.
        if (this.item?.statusEnum == Item.Status.REMOTE_PROCESSED) {
            binding.receipts.scanTypeDropdown.selectScanTypeContainer.setOnClickListener(null)
            binding.receipts.scanTypeDropdown.scanTypeSelectionIndicator.visibility = View.GONE
        }
        // Rescanning reads docScannerSessionIds[0] with !!, so the selector is locked whenever
        // that first session id is absent or null.
        if (getMainPaymentItem().docScannerSessionIds.size == 0 || getMainPaymentItem().docScannerSessionIds[0] == null) {
            binding.receipts.scanTypeDropdown.selectScanTypeContainer.setOnClickListener(null)
            binding.receipts.scanTypeDropdown.scanTypeSelectionIndicator.visibility = View.GONE
        }
        if (getMainPaymentItem().importedTransaction != null) {
            binding.receipts.scanTypeDropdown.selectScanTypeContainer.setOnClickListener(null)
            binding.receipts.scanTypeDropdown.scanTypeSelectionIndicator.visibility = View.GONE
        }
    }

    private fun setupActivityTransition() {
        initTransitionReceivingActivity(this, android.R.id.content)
    }

    private fun handleYapealContainerVisibility() {
        val invoiceTypeHandled = listOf<InvoiceItem.InvoiceType>(InvoiceItem.InvoiceType.ESR_EU,InvoiceItem.InvoiceType.ESR_CH,InvoiceItem.InvoiceType.QR_EU,InvoiceItem.InvoiceType.QR_CH).toSet()
        // Shown only when every condition holds. Opening via deeplink always hides it, whatever
        // the invoice type.
        binding.body.yapealContainer.visibility = if (item.invoice != null && item.subType == ExpenseItem.SubType.Invoice && item.invoice!!.invoiceType in invoiceTypeHandled && AbaUtils.isPackageInstalled(this.getPackageManager(), item!!.invoice!!.invoiceType) && !activityOpenedViaDeeplink) View.VISIBLE else View.GONE
    }

    private fun addToolbarLayout() {
        setSupportActionBar(binding.head.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Up is shown as a close icon rather than a back arrow.
        supportActionBar?.setHomeAsUpIndicator(ch.abacus.android.abaclik3.R.drawable.ic_action_close)
    }

    private fun addReceiptLayout() {
        val screenHeight = Math.round(getResources().getDisplayMetrics().heightPixels.toFloat())
        // Posted so the heights below are read after layout. Before that the receipts view may
        // still report 0.
        binding.root.post {
            binding.root.layoutParams = binding.root.layoutParams.apply {
                // Root is made taller than the screen by the receipts height and shifted up by the
                // same amount, so the receipts panel starts above the top edge and the body fills
                // the screen. With a 1920 px screen and a 600 px panel: height 2520, translationY
                // -600.
                height = screenHeight + binding.receipts.root.height
            }
            binding.root.translationY = (-binding.receipts.root.height).toFloat()
        }
        binding.receipts.receiptTabs.setupWithViewPager(binding.receipts.receiptPager, true)
    }

    private fun setupDocTypeDropDown() {
        val docTypeDropdownView = binding.receipts.scanTypeDropdown
        val images = item.recieptImages

        // Without receipt images there is nothing to rescan, so the whole selector is hidden.
        if (images.isNullOrEmpty()) {
            docTypeDropdownView.selectScanTypeContainer.visibility = View.GONE
        } else {
            docTypeDropdownView.selectScanTypeContainer.visibility = View.VISIBLE
            // Keeps the container clickable so taps on it are consumed
            docTypeDropdownView.selectScanTypeContainer.setOnClickListener { }

            docTypeDropdownView.receiptRow.setOnClickListener { scanTypeReceiptSelected() }
            docTypeDropdownView.invoiceRow.setOnClickListener { scanTypeInvoiceSelected() }
        }
    }

    private fun expandOrCollapseScanTypeDropDown() {
        val docTypeDropdownView = binding.receipts.scanTypeDropdown

        // Toggles the list. The indicator shows "expand" while collapsed and "collapse" while
        // open.
        if (docTypeDropdownView.scanTypeContainer.visibility == View.VISIBLE) {
            docTypeDropdownView.scanTypeContainer.visibility = View.GONE
            docTypeDropdownView.scanTypeSelectionIndicator.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    ch.abacus.android.abaclik3.R.drawable.ic_action_expand
                )
            )
        } else {
            docTypeDropdownView.scanTypeContainer.visibility = View.VISIBLE
            docTypeDropdownView.scanTypeSelectionIndicator.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    ch.abacus.android.abaclik3.R.drawable.ic_action_collapse
                )
            )
        }
    }

    private fun scanTypeInvoiceSelected() {
        binding.receipts.scanTypeDropdown.scanTypeContainer.visibility = View.GONE
        // The dropdown is closed before rescanning. The payment switches to the invoice enumerator
        // only if one exists; otherwise the current payment stays as it is.
        getDocScanner().rescanPage(getMainPaymentItem().docScannerSessionIds[0]!!, DocType.INVOICE)

        getDbHelper().invoiceEnumerator?.let {
            paymentChanged(it)
        }
    }

    private fun changeDropDownUIForInvoiceSelection() {
        val docTypeDropdownView = binding.receipts.scanTypeDropdown

        docTypeDropdownView.scanTypeTitle.text =
            getString(ch.abacus.android.abaclik3.R.string.expenses_invoice)
        docTypeDropdownView.scanTypeSelectionIndicator.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                ch.abacus.android.abaclik3.R.drawable.ic_action_expand
            )
        )
        // Exactly one selected indicator is visible at a time. The receipt variant below is the
        // mirror image.
        docTypeDropdownView.receiptSelectedIndicator.visibility = View.GONE
        docTypeDropdownView.invoiceSelectedIndicator.visibility = View.VISIBLE
    }

    private fun changeDropDownUIForReceiptSelection() {
        val docTypeDropdownView = binding.receipts.scanTypeDropdown

        docTypeDropdownView.scanTypeTitle.text =
            getString(ch.abacus.android.abaclik3.R.string.expenses_receipt)
        docTypeDropdownView.scanTypeSelectionIndicator.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                ch.abacus.android.abaclik3.R.drawable.ic_action_expand
            )
        )
        docTypeDropdownView.receiptSelectedIndicator.visibility = View.VISIBLE
        docTypeDropdownView.invoiceSelectedIndicator.visibility = View.GONE
    }

    private fun scanTypeReceiptSelected() {
        binding.receipts.scanTypeDropdown.scanTypeContainer.visibility = View.GONE
        // Mirrors the invoice path, but uses the cash enumerator. A null enumerator leaves the
        // payment untouched.
        getDocScanner().rescanPage(getMainPaymentItem().docScannerSessionIds[0]!!, DocType.RECEIPT)

        getDbHelper().cashEnumerator?.let {
            paymentChanged(it)
        }
    }
}
