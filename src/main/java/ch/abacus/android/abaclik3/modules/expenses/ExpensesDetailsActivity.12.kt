package ch.abacus.android.abaclik3.modules.expenses

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import ch.abacus.abaclik3.databinding.ActivityExpensesDetailsBinding
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik2.data.PaymentMedium
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.abaclik3.libs.data.ExpenseItem
import ch.abacus.android.abaclik3.libs.data.InvoiceItem
import ch.abacus.android.abaclik3.libs.data.MerchantItem
import ch.abacus.android.abaclik3.libs.helpers.CountryCodeConverter
import ch.abacus.android.abaclik3.libs.helpers.DocScanner
import ch.abacus.android.abaclik3.libs.helpers.ViewHelper
import ch.abacus.android.abaclik3.libs.ui.AbaChronPicker
import ch.abacus.android.abaclik3.libs.ui.AccountSelectionDialog
import ch.abacus.android.abaclik3.libs.ui.LookupLocationListener
import ch.abacus.android.abaclik3.libs.ui.PaymentChangeDialog
import org.koin.core.KoinComponent
import java.util.Locale

class ExpensesDetailsActivity : AppCompatActivity(), View.OnClickListener,
                                     ExpensePaymentDialog.OnPaymentListener,
                                     ExpenseCommentsDialog.CommentsListener,
                                     ExpenseTaxDialog.OnTaxDialogListener,
                                     AccountSelectionDialog.AccountChangeListener,
                                     LookupLocationListener,
                                     KoinComponent,
                                     ExpenseMerchantDialog.ExpenseMerchantListener,
                                     PaymentChangeDialog.PaymentChangeListener,
                                     NewPaymentDialog.PaymentAddedListener,
                                     DocScanner.CompanyInfoInterface {
    lateinit var binding: ActivityExpensesDetailsBinding

    lateinit var item: ExpenseItem
    private var receiptsExpanded = false
    private var currentAccount: AbaCliKAccount? = null

    // ----------------------------------------------------------------------
    // ----------------------------- Clicks ---------------------------------
    // ----------------------------------------------------------------------

    override fun onClick(v: View) {
        when (v.id) {
            binding.head.toolbar.id -> {
                onToolbarClicked()
            }
            binding.head.txtCategory.id -> {
                onCategoryClicked()
            }
            binding.head.paymentLabel.id -> {
                showPaymentDialog()
            }
            binding.head.imgReceipt.id -> {
                toggleReceipt(!receiptsExpanded)
            }
            binding.head.txtAddComment.id -> {
                showCommentDialog()
            }
            binding.body.txtTimestampChange.id -> {
                setTime(AbaChronPicker.PickerType.Date)
            }
            // The date label and its change button both open the date picker.
            binding.body.txtTimestampDate.id -> {
                setTime(AbaChronPicker.PickerType.Date)
            }
            binding.body.txtTimestampTime.id -> {
                setTime(AbaChronPicker.PickerType.Time)
            }
            binding.body.txtCreditorChange.id -> {
                showLocationDialog()
            }
            binding.body.txtPaymentChange.id -> {
                onPaymentChangeClicked()
            }
            binding.body.txtTransactionsChange.id -> {
                showTransactionsDialog()
            }
            binding.body.txtTaxChange.id -> {
                onTaxChangeClicked()
            }
            binding.body.txtTaxfreeChange.id -> {
                onTaxFreeChangeClicked()
            }
            binding.body.txtProjectChange.id -> {
                onProjectChangeClicked()
            }
            binding.body.txtWorkpackageChange.id -> {
                onWorkPackageChangeClicked()
            }
            binding.body.txtCompanyChange.id -> {
                showAccountDialog()
            }
            binding.body.txtAddressesChange.id -> {
                showAddressDialog()
            }
            binding.body.txtFolderChange.id -> {
                onFolderChangeClicked()
            }
            binding.body.txtTagChange.id -> {
                onTagChangeClicked()
            }
            binding.body.txtYapeal.id -> {
                openYapealApp()
            }
            binding.body.buttonClearTransaction.id -> {
                deselectTransaction()
            }
            binding.body.buttonClearProject.id -> {
                clearProject()
            }
            binding.body.buttonClearWorkpackage.id -> {
                clearWorkPackage()
            }
            binding.body.buttonClearFolder.id -> {
                clearFolder()
            }
            binding.body.buttonClearTag.id -> {
                clearTag()
            }
            binding.body.btnSave.id -> {
                saveClicked()
            }
            binding.body.btnUpload.id -> {
                uploadClicked()
            }
        }
    }

    private fun openYapealApp() {
        val qrTypes = setOf(
                InvoiceItem.InvoiceType.QR_EU,
                InvoiceItem.InvoiceType.QR_CH
        )
        val esrTypes = setOf(
                InvoiceItem.InvoiceType.ESR_EU,
                InvoiceItem.InvoiceType.ESR_CH
        )
        AbaLog.println("${item.invoice?.qrCode}")
        // The link needs a non-null invoice, the Invoice subtype and a non-null qrCode. Invoice
        // types outside both sets do nothing.
        if (item.invoice != null && item.subType == ExpenseItem.SubType.Invoice && item.invoice.qrCode != null) {
            if (qrTypes.contains(item.invoice.invoiceType)) {
                // QR bills pass their code in the URI. ESR bills below open the scheme without any
                // payload.
                val uri = Uri.parse("qrbill://" + item.invoice.qrCode)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // startActivity throws ActivityNotFoundException if no installed app handles the
                // scheme.
                startActivity(intent)
            } else if (esrTypes.contains(item.invoice.invoiceType)) {
                val uri = Uri.parse("esrbill://")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        }
    }

    private fun deselectTransaction() {
        // Inside apply, itemId and item are the statement's own properties. The statement is
        // unlinked and persisted before the expense drops its reference, so the stored transaction
        // no longer points at this expense.
        item.statement?.apply {
            itemId = null
            item = null
            getDbHelper().insertOrUpdateTransaction(this)
        }
        item.statement = null
        refreshTransactionView()
    }

    private fun clearProject() {
        // 0L marks that no project is selected, and the same convention applies to work package,
        // folder and tag.
        item.projectId = 0L
        refreshEnumeratorViews()
    }

    private fun clearWorkPackage() {
        item.workPackageId = 0L
        refreshEnumeratorViews()
    }

    private fun clearFolder() {
        item.folderId = 0L
        refreshEnumeratorViews()
    }

    private fun clearTag() {
        // The tag is stored as expenseTypeId on the main payment, not on the expense item itself.
        getMainPaymentItem().expenseTypeId = 0L
        refreshEnumeratorViews()
    }

    /**
     * The payment check runs before validation, so any Cash reset is already in place when the
     * item is validated and saved.
     */
    private fun saveClicked() {
        checkSelectedPayment()
        processValidation(false)
    }

    private fun uploadClicked() {
        checkSelectedPayment()
        processValidation(true)
    }

    /**
     * A payment medium is reset to the default Cash medium only when all of these hold: its card
     * number matches a stored enumerator, that enumerator has no remoteId, the account is of type
     * ABACUS, and the main payment has no imported transaction.
     */
    private fun checkSelectedPayment() {
        val default: Enumerator?

        // check if selected payment already has a remoteId. If not the payment was created locally, reset to Cash
        val existingMedia: List<Enumerator> = getDbHelper().getCardEnumeratorsToCardNumber(item.account.id, getMainPaymentItem().paymentMethod.cardNumber)
        // An unknown card number leaves the payment untouched. The reset below only applies to
        // media that are stored locally but have no remoteId.
        val isNewPaymentMethod = existingMedia.isEmpty()
        if (isNewPaymentMethod) {
            return
        }
        // Only the first enumerator matching the card number decides. Any further matches are
        // ignored.
        val remoteId = existingMedia[0].remoteId
        if (!remoteId.isNullOrEmpty()) {
            return
        }

        // A null currentAccount also skips the reset.
        if (currentAccount?.getTypeEnum() == AbaCliKAccount.Type.ABACUS) {
            // Only reset to Cash if this is not an imported transaction
            val paymentItem = getMainPaymentItem()
            if (paymentItem.importedTransaction == null) {
                default = getDbHelper().getDefaultPaymentMedium(PaymentMedium.Type.CASH)
                // If no default Cash medium exists, the selected payment stays as it is.
                default?.let {
                    paymentChanged(it)
                }
            }
        }
    }

    private fun onToolbarClicked() {
        // When the category label is visible, the toolbar opens the merchant dialog. Otherwise it
        // opens the payment dialog.
        when (ViewHelper.isOnScreen(binding.head.txtCategory)) {
            true -> onCategoryClicked()
            else -> showPaymentDialog()
        }
    }

    private fun onCategoryClicked() {
        val paymentItem = getMainPaymentItem()
        val validCategory = MerchantItem.Category.fromId(paymentItem.merchantGroupId)
        val validCode = MerchantItem.Code.fromId(paymentItem.merchantCodeId)
        val tag = getDbHelper().getEnumeratorToId(paymentItem.expenseTypeId)
        showMerchantDialog(validCategory, validCode, tag)
    }

    private fun onTaxChangeClicked() {
        val countryTaxRates = getTaxRatesManager().getRatesForCountry(getCountryCode())
        val totalAmount = getMainPaymentItem().amount
        showTaxDialog(countryTaxRates, totalAmount)
    }

    private fun onTaxFreeChangeClicked() {
        val countryTaxRates = getTaxRatesManager().getRatesForCountry(getCountryCode())
        val totalAmount = getMainPaymentItem().amount
        showTaxFreeDialog(countryTaxRates, totalAmount)
    }

    private fun onPaymentChangeClicked() {
        val existingMedia: List<Enumerator> = getDbHelper().getAllCardEnumerators(currentAccount?.id)
        // The dialog requires at least one card enumerator for the account and at least one
        // payment, since getMainPaymentItem reads payments[0].
        if (existingMedia.isEmpty() || item.payments == null || item.payments.size < 1 ) return

        showPaymentChangeDialog(existingMedia, null)
    }

    private fun onProjectChangeClicked() {
        showProjectsDialog()
    }

    private fun onWorkPackageChangeClicked() {
        showWorkPackagesDialog()
    }

    private fun onFolderChangeClicked() {
        showFoldersDialog()
    }

    private fun onTagChangeClicked() {
        showTagDialog()
    }

    // ----------------------------------------------------------------------
    // --------------------------- UI helpers -------------------------------
    // ----------------------------------------------------------------------

    internal fun getMainPaymentItem()
        = item.payments[0]

    private fun getCountryCode(): String? {
        // Prefer the creditor's country, fall back to the device locale
        return if (item.creditor == null || item.creditor.country.isNullOrEmpty())
            // The device locale's ISO3 country is converted to ISO2. getISO3Country throws
            // MissingResourceException when no three-letter code exists, and returns an empty
            // string when the locale has no country.
            Locale.getDefault().isO3Country.let { CountryCodeConverter.iso3ToIso2(it) }
        else item.creditor.country
    }

    private fun showTextView(text: String?, view: TextView) {
        view.text = text
        // TextUtils.isEmpty is true for both null and "", so either value hides the view.
        view.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
    }

    private fun handleEmptyTextView(view: TextView, hint: String?) {
        // The steel color marks a hint, while the charcoal grey below marks an actual value.
        view.setTextColor(ContextCompat.getColor(this, R.color.steel))
        view.text = hint
    }

    private fun handleFilledTextView(view: TextView, text: String?) {
        view.setTextColor(ContextCompat.getColor(this, R.color.charcoal_grey))
        view.text = text
    }

}
