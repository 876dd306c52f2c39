package ch.abacus.android.abaclik3.modules.expenses

import android.net.Uri
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import ch.abacus.abaclik3.databinding.ActivityExpensesDetailsBinding
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.api.abaninja.models.PaymentExtras
import ch.abacus.android.abaclik3.customfields.CustomFieldsManager
import ch.abacus.android.abaclik3.deeplink.models.ImportedTransactionItem
import ch.abacus.android.abaclik3.libs.data.EntityItem
import ch.abacus.android.abaclik3.libs.data.ExpenseItem
import ch.abacus.android.abaclik3.libs.data.MerchantItem
import ch.abacus.android.abaclik3.libs.data.ScannedDocumentItem
import ch.abacus.android.abaclik3.libs.helpers.DocScanner
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import ch.abacus.android.abaclik3.libs.ui.AccountSelectionDialog
import ch.abacus.android.abaclik3.libs.ui.LookupLocationListener
import ch.abacus.android.abaclik3.libs.ui.Notification
import ch.abacus.android.abaclik3.libs.ui.PaymentChangeDialog
import ch.abacus.android.abaclik3.libs.ui.isVisible
import ch.abacus.android.abaclik3.utils.ValidationErrorUtils
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import io.zerocopy.json.validator.SchemaViolation
import java.net.URLDecoder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import org.koin.core.KoinComponent

class ExpensesDetailsActivity : AppCompatActivity(), KoinComponent, View.OnClickListener,
    ExpensePaymentDialog.OnPaymentListener, ExpenseCommentsDialog.CommentsListener,
    ExpenseTaxDialog.OnTaxDialogListener, AccountSelectionDialog.AccountChangeListener, LookupLocationListener,
    ExpenseMerchantDialog.ExpenseMerchantListener, PaymentChangeDialog.PaymentChangeListener,
    NewPaymentDialog.PaymentAddedListener, DocScanner.CompanyInfoInterface {

    // data
    private lateinit var binding: ActivityExpensesDetailsBinding
    lateinit var item: ExpenseItem
    private lateinit var customFieldsManager: CustomFieldsManager
    private var currentAccount: AbaCliKAccount? = null

    /**
     * Kept so scrolling or touching the body can dismiss the validation snackbar.
     */
    private var snackbar: Snackbar? = null

    fun processValidation(isUpload: Boolean) {
        val validationErrors = item.validateItem(
            this,
            expensesManager,
            propertyConstraintManager,
            customFieldsManager,
            dbHelper,
            binding.body.txtTimestampTime.isVisible
        )
        ValidationErrorUtils.setValidationErrors(item, validationErrors)
        // The item is stored before the result is checked, so it is saved together with its
        // validation errors even when the upload or finish does not happen.
        saveOrUpdateItem()
        if (validationErrors.isEmpty()) {
            if (isUpload) {
                uploadItem()
            } else {
                finishActivityWithResult()
            }
        } else {
            // ready as is when there are only warnings and no ERROR violations
            var isReadyAsIs = true
            validationErrors.forEach { error ->
                if (error.severity == SchemaViolation.Severity.ERROR) isReadyAsIs = false
            }
            // With any ERROR present, only the ERROR violations are kept on the item, so the
            // bullet list shows no warnings beside them.
            if (!isReadyAsIs) {
                ValidationErrorUtils.setValidationErrors(
                    item,
                    validationErrors.filter { it.severity == SchemaViolation.Severity.ERROR }
                )
            }
            val text =
                ValidationErrorUtils.getValidationErrorsAsBulletListString(this@ExpensesDetailsActivity, item)
            var actionTitle = getString(R.string.app_ok)
            // The action proceeds only when the violations are all warnings, or when merely
            // saving. An upload blocked by an ERROR gets no listener.
            val actionListener: View.OnClickListener? = if (isReadyAsIs || !isUpload) {
                // Spaces become line breaks so the longer upload label wraps inside the action
                // button.
                if (isUpload) actionTitle =
                    getString(R.string.validation_action_label).replace(" ", "\n")
                View.OnClickListener {
                    if (isUpload) uploadItem() else finishActivityWithResult()
                }
            } else {
                null
            }
            snackbar = AbaNotification.showSnackbarExplicitly(
                Notification.Builder(binding.root, text)
                    .setLength(Notification.NotificationLength.INDEFINITE)
                    .setHtmlOutput(true)
                    .setAction(Notification.NotificationAction(actionTitle, R.color.white, actionListener))
                    .setSeverity(if (isReadyAsIs) Notification.Severity.WARNING else Notification.Severity.ERROR)
                    .setMaxLines(10)
                    .build()
            )

            binding.body.root.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, y, oldScrollX, oldY ->
                snackbar?.dismiss()
            })
            // The listener removes itself on the first touch and returns false, so the touch is
            // not consumed and the view still scrolls.
            binding.body.root.setOnTouchListener { v, event ->
                if (snackbar != null && snackbar!!.isShown) {
                    snackbar?.dismiss()
                }
                binding.body.root.setOnTouchListener(null)

                false
            }
        }
    }

    fun deleteReceipt(scannedDocumentItem: ScannedDocumentItem) {
        // Only the first matching session id is removed. The break also avoids stepping on indices
        // that shifted after removeAt. With no match the list stays unchanged, but the images are
        // still refreshed.
        val items = mainPaymentItem.docScannerSessionIds
        for (n in items.indices) {
            if (items[n] == scannedDocumentItem.sessionId) {
                items.removeAt(n)
                break
            }
        }
        refreshReceiptImages()
    }

    private fun checkImportedTransactionPayment() {
        // A stored card with the same account and last digits is reused, taking the first match. A
        // new enumerator is created only when none exists.
        val existedCards = dbHelper.getYapealCardEnumeratorsToLastFourDigitsOfCardNumber(
            item.account.id,
            mainPaymentItem.importedTransaction?.cardNoLastDigits
        )
        if (existedCards.isEmpty()) {
            createYapealPayment(mainPaymentItem.importedTransaction)
        } else {
            paymentChanged(existedCards.first())
        }
    }

    private fun createYapealPayment(item: ImportedTransactionItem) {
        val enumerator = Enumerator()
        enumerator.setType(Enumerator.Type.CREDIT_CARD.id)
        enumerator.setDeleted(false)
        if (!item.cardNoLastDigits.isNullOrEmpty()) {
            // Twelve asterisks are put before the digits, e.g. "1234" gives "************1234".
            enumerator.setCardNumber("************${item.cardNoLastDigits}")
            enumerator.setAccountId(currentAccount?.id)
        } else {
            // Without known digits the number is fully masked with sixteen asterisks and the card
            // is tied to no account.
            enumerator.setCardNumber("****************")
            enumerator.setAccountId(null)
        }
        enumerator.setCurrency(item.currency)
        enumerator.setCardOwner("")
        enumerator.setCardPrivate(true)
        enumerator.setLabel("Yaepal")
        enumerator.setIsActive(true)
        val extras = PaymentExtras("", item.iban, "", "")
        enumerator.setExtras(Gson().toJson(extras))
        enumerator.setCardType("Yapeal")
        enumerator.setCardProvider("Yapeal")
        enumerator.setCardCategory("credit")
        // The enumerator is stored before paymentChanged, so the payment refers to a persisted
        // entry.
        dbHelper.insertOrUpdateEnumerator(enumerator)
        paymentChanged(enumerator)
    }

    private fun handleDeepLinkParams(uri: Uri) {
        // Without query parameters no transaction is imported and any earlier one is cleared.
        if (uri.queryParameterNames.isEmpty()) {
            mainPaymentItem.importedTransaction = null
            return
        }
        val importedTransactionItem = ImportedTransactionItem()
        if (uri.queryParameterNames.contains("date")) {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
            try {
                // On ParseException the timestamp keeps its previous value and no date is set on
                // the imported transaction.
                val date = sdf.parse(URLDecoder.decode(uri.getQueryParameter("date"), "UTF-8"))
                item.timestamp = date
                binding.body.txtTimestampDate.text =
                    if (item.timestamp != null && item.timestamp.time > 0) item.getFormattedTimestamp("EEE, dd. MMM yyyy") else "???"
                importedTransactionItem.date = item.timestamp
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
        if (uri.queryParameterNames.contains("mcc")) {
            val mccId = uri.getQueryParameter("mcc")
            if (mccId != null) {
                // toInt throws on a non-numeric mcc. An unknown code leaves the merchant fields as
                // they were, though the group id is still copied.
                val merchantCode = MerchantItem.Code.fromId(mccId.toInt())
                if (merchantCode != null) {
                    mainPaymentItem.merchantGroupId = merchantCode.mcgId
                    mainPaymentItem.merchantCodeId = merchantCode.mcc
                    // A recognised merchant code clears any chosen expense type.
                    mainPaymentItem.expenseTypeId = 0L
                }
                importedTransactionItem.merchantGroupId = mainPaymentItem.merchantGroupId
            }
        }
        if (uri.queryParameterNames.contains("description")) {
            val description = uri.getQueryParameter("description")
            if (description != null) {
                val decodedDescription = URLDecoder.decode(description, "UTF-8")
                item.creditor = EntityItem().also { it.name = decodedDescription }
                importedTransactionItem.description = decodedDescription
            }
        }
        if (uri.queryParameterNames.contains("amount")) {
            val amount = uri.getQueryParameter("amount")
            if (amount != null) {
                // Major units become hundredths, e.g. "12.50" gives 1250. toInt truncates toward
                // zero, and a non-numeric value throws NumberFormatException, which is not caught
                // here.
                mainPaymentItem.amount = (amount.toFloat() * 100).toInt()
                // Slot 0 of payments holds the main payment.
                item.payments[0] = mainPaymentItem
                importedTransactionItem.amount = mainPaymentItem.amount
            }
        }
        if (uri.queryParameterNames.contains("currency")) {
            val currency = uri.getQueryParameter("currency")
            if (currency != null) {
                item.currency = currency
                importedTransactionItem.currency = item.currency
            }
        }
        if (uri.queryParameterNames.contains("uid")) {
            val uid = uri.getQueryParameter("uid")
            if (uid != null) {
                importedTransactionItem.uid = uid
            }
        }
        if (uri.queryParameterNames.contains("iban")) {
            val iban = uri.getQueryParameter("iban")
            if (iban != null) {
                importedTransactionItem.iban = iban
            }
        }
        if (uri.queryParameterNames.contains("cardNoLastDigits")) {
            val cardNoLastDigits = uri.getQueryParameter("cardNoLastDigits")
            if (cardNoLastDigits != null) {
                importedTransactionItem.cardNoLastDigits = cardNoLastDigits
            }
        }
        if (uri.queryParameterNames.contains("origAmount") && uri.queryParameterNames.contains("origCurrency")) {
            val orgAmount = uri.getQueryParameter("origAmount")
            if (orgAmount != null) {
                // This runs after the amount and currency blocks and overwrites them, so the
                // expense keeps the original amount and currency. importedTransactionItem.amount
                // and currency keep the earlier values.
                mainPaymentItem.amount = (orgAmount.toFloat() * 100).toInt()
                item.payments[0] = mainPaymentItem
                importedTransactionItem.origAmount = mainPaymentItem.amount
            }
            val orgCurrency = uri.getQueryParameter("origCurrency")
            if (orgCurrency != null) {
                item.currency = orgCurrency
                importedTransactionItem.origCurrency = item.currency
            }
            if (uri.queryParameterNames.contains("origFxRate")) {
                val orgFxRate = uri.getQueryParameter("origFxRate")
                if (orgFxRate != null) {
                    // A non-numeric rate throws NumberFormatException.
                    importedTransactionItem.origFxRate = orgFxRate.toDouble()
                }
            }
            if (uri.queryParameterNames.contains("cardNoLastDigits")) {
                val cardNoLastDigits = uri.getQueryParameter("cardNoLastDigits")
                if (cardNoLastDigits != null) {
                    importedTransactionItem.cardNoLastDigits = cardNoLastDigits
                }
            }
        }
        // The transaction is attached even when only some parameters were present.
        mainPaymentItem.importedTransaction = importedTransactionItem
    }

}
