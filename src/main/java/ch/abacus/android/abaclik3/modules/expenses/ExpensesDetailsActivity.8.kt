package ch.abacus.android.abaclik3.modules.expenses

import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import ch.abacus.abaclik3.databinding.ActivityExpensesDetailsBinding
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.api.abaninja.utils.StringUtils
import ch.abacus.android.abaclik3.libs.data.ExpenseItem
import ch.abacus.android.abaclik3.libs.data.MerchantItem
import ch.abacus.android.abaclik3.libs.data.PaymentMethodItem
import ch.abacus.android.abaclik3.libs.helpers.DocScanner
import ch.abacus.android.abaclik3.libs.ui.AccountSelectionDialog
import ch.abacus.android.abaclik3.libs.ui.LookupLocationListener
import ch.abacus.android.abaclik3.libs.ui.PaymentChangeDialog
import java.text.DecimalFormat
import kotlin.math.abs
import org.koin.core.KoinComponent

class ExpensesDetailsActivity : AppCompatActivity(), KoinComponent, View.OnClickListener, ExpensePaymentDialog.OnPaymentListener, ExpenseCommentsDialog.CommentsListener, ExpenseTaxDialog.OnTaxDialogListener, AccountSelectionDialog.AccountChangeListener, LookupLocationListener, ExpenseMerchantDialog.ExpenseMerchantListener, PaymentChangeDialog.PaymentChangeListener, NewPaymentDialog.PaymentAddedListener, DocScanner.CompanyInfoInterface  {
    private lateinit var binding: ActivityExpensesDetailsBinding
    private var isScanResult: Boolean = false
    lateinit var item: ExpenseItem
    private var currentAccount: AbaCliKAccount? = null

    private fun refreshPaymentMethodView() {
        // This local shadows the property: here "item" is the main payment item, and "this.item"
        // is the expense itself.
        val item = getMainPaymentItem()

        val paymentMethod = item.paymentMethod
        if (paymentMethod.method != PaymentMethodItem.PaymentMethod.Unknown) {
            if (item.importedTransaction == null) {
                handleFilledTextView(
                    binding.body.txtPaymentMethod, getString(paymentMethod.labelStringId)
                            + StringUtils.formatStringToPaymentFormat(paymentMethod.cardNumber)
                )
            } else {
                // For imported transactions the Yapeal formatting applies only when the first
                // enumerator matching the card number has provider "Yapeal".
                val cardEnumeratorsToCardNumber =
                    getDbHelper().getCardEnumeratorsToCardNumber(
                        currentAccount?.id,
                        paymentMethod.cardNumber
                    )
                if (cardEnumeratorsToCardNumber.firstOrNull()?.cardProvider == "Yapeal") {
                    formatYapealCard(paymentMethod, binding.body.txtPaymentMethod)
                } else {
                    handleFilledTextView(
                        binding.body.txtPaymentMethod, getString(paymentMethod.labelStringId)
                                + StringUtils.formatStringToPaymentFormat(paymentMethod.cardNumber)
                    )
                }
            }
        } else {
            handleEmptyTextView(
                binding.body.txtPaymentMethod,
                getString(R.string.payment_missing)
            )
        }


        // Show different change button labels
        when (paymentMethod.method) {
            PaymentMethodItem.PaymentMethod.Cash -> {
                binding.body.txtPaymentChange.setText(R.string.app_change)
                binding.body.transactionsView.visibility = View.GONE
            }
            PaymentMethodItem.PaymentMethod.Invoice -> {
                binding.body.txtPaymentChange.setText(R.string.app_change)
                binding.body.transactionsView.visibility = View.GONE
            }
            PaymentMethodItem.PaymentMethod.Unknown -> {
                binding.body.txtPaymentChange.setText(R.string.app_add)
                binding.body.transactionsView.visibility = View.GONE
            }
            else -> {
                binding.body.txtPaymentChange.setText(R.string.app_change)
                binding.body.transactionsView.visibility = View.VISIBLE

                val cardEnumeratorsToLastFourDigitsOfCardNumber =
                    if (item.importedTransaction != null) {
                        // Imported transactions hide the transactions view again, overriding the
                        // VISIBLE set just above, and match against Yapeal enumerators only.
                        binding.body.transactionsView.visibility = View.GONE
                        // Yapeal
                        getDbHelper().getYapealCardEnumeratorsToLastFourDigitsOfCardNumber(
                            this.item.account.id,
                            paymentMethod.cardNumber
                        )
                    } else {
                        getDbHelper().getCardEnumeratorsToLastFourDigitsOfCardNumber(
                            this.item.account.id,
                            paymentMethod.cardNumber
                        )
                    }
                // The change dialog opens only for a fresh scan result that is not a route, has a
                // card number and matches no known enumerator. The flag is cleared afterwards, so
                // the dialog opens at most once per scan.
                if (item.merchantGroupId != MerchantItem.Category.ROUTE.id &&
                    isScanResult &&
                    paymentMethod.cardNumber.isNotEmpty() &&
                    cardEnumeratorsToLastFourDigitsOfCardNumber.isEmpty()
                ) {
                    // Show dialog
                    showPaymentChangeDialog(
                        getDbHelper().getAllCardEnumerators(currentAccount?.id),
                        StringUtils.formatStringToPaymentFormat(paymentMethod.cardNumber)
                    )
                    isScanResult = false
                } else {
                    // try to set payment info
                    if (cardEnumeratorsToLastFourDigitsOfCardNumber.isNotEmpty()) {
                        // The first match rewrites the payment item's method and card number in
                        // place. The lookup further down therefore uses this updated number, so
                        // keep it after this step.
                        if (cardEnumeratorsToLastFourDigitsOfCardNumber[0].cardCategory == "debit") {
                            paymentMethod.method = PaymentMethodItem.PaymentMethod.DebitCard
                        } else {
                            paymentMethod.method = PaymentMethodItem.PaymentMethod.CreditCard
                        }
                        paymentMethod.cardNumber =
                            cardEnumeratorsToLastFourDigitsOfCardNumber[0].cardNumber
                    }
                }
            }
        }

        // Show payment info for registered cards without remote id and for unregistered credit cards
        binding.body.txtPaymentInfoYapeal.visibility = View.GONE
        val cardEnumeratorsToCardNumber =
            getDbHelper().getCardEnumeratorsToCardNumber(this.item.account.id, paymentMethod.cardNumber)
        // && binds tighter than ||. The hint is hidden when the first match has a remote id, or
        // when nothing matches and the method is not a credit card.
        if (cardEnumeratorsToCardNumber.isNotEmpty() && !cardEnumeratorsToCardNumber[0].remoteId.isNullOrEmpty() ||
            cardEnumeratorsToCardNumber.isEmpty() && paymentMethod.method != PaymentMethodItem.PaymentMethod.CreditCard
        ) {
            binding.body.txtPaymentInfo.visibility = View.GONE
        } else {
            if (currentAccount?.typeEnum == AbaCliKAccount.Type.ABACUS && item.importedTransaction == null) {
                // An empty list can only reach this point with a credit card method, because the
                // outer condition filtered out every other method.
                if (cardEnumeratorsToCardNumber.isEmpty() || !cardEnumeratorsToCardNumber.first().cardProvider.isNullOrEmpty() && cardEnumeratorsToCardNumber.first().cardProvider == "Yapeal") {
                    binding.body.txtPaymentInfoYapeal.visibility = View.VISIBLE
                    formatYapealCard(paymentMethod, binding.body.txtPaymentMethod)
                } else {
                    // The hint is only shown for Abacus accounts and for payments not taken from
                    // an imported transaction.
                    binding.body.txtPaymentInfo.text = String.format(
                        getString(R.string.brackets, getString(R.string.expenses_warning_sent_as_cash))
                    )
                    binding.body.txtPaymentInfo.visibility = View.VISIBLE
                }
            } else {
                binding.body.txtPaymentInfo.visibility = View.GONE
            }
        }

        // Payment
        if (item.merchantGroupId != MerchantItem.Category.ROUTE.id &&
            item.merchantGroupId != MerchantItem.Category.ALLOWANCE.id
        ) {
            binding.body.paymentContainer.visibility = View.VISIBLE
        } else {
            binding.body.paymentContainer.visibility = View.GONE
        }

        // Preselect payment method
        if (this.item.id <= 0 && paymentMethod.method == PaymentMethodItem.PaymentMethod.Unknown) {
            val allCardEnum = getDbHelper().getRemoteCardEnumerators(this.item.account.id)

            // No remote card enumerators -> set to "Cash"
            if (allCardEnum.isNullOrEmpty()) {
                getDbHelper().getCashEnumerator()?.let { paymentChanged(it) }
            }
        }
    }

    private fun refreshReimbursableView() {
        val reimbursableContainer: RelativeLayout = binding.body.reimbursableContainer

        // The reimbursable option is only shown for AbaNinja receipts paid in cash or with a card
        // whose enumerator is marked private. The first enumerator matching the card number
        // decides.
        reimbursableContainer.visibility = when {
            currentAccount?.typeEnum != AbaCliKAccount.Type.ABANINJA -> {
                View.GONE
            }
            item.subType != ExpenseItem.SubType.Receipt -> {
                View.GONE
            }
            else -> {
                val paymentMethod = getMainPaymentItem().paymentMethod
                val enumeratorByCardNumber =
                    getDbHelper().getCardEnumeratorsToCardNumber(
                        currentAccount?.id,
                        paymentMethod.cardNumber
                    ).firstOrNull()

                if (paymentMethod.method == PaymentMethodItem.PaymentMethod.Cash ||
                    enumeratorByCardNumber != null && enumeratorByCardNumber.cardPrivate
                ) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }
    }

    private fun refreshBillableView() {
        // The billable option is only shown for AbaNinja receipts, whatever the payment method.
        binding.body.billableContainer.visibility =
            if (currentAccount?.typeEnum == AbaCliKAccount.Type.ABANINJA &&
                item.subType == ExpenseItem.SubType.Receipt
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    /**
     * Resets the expense type, project, work package and folder to 0 and drops every custom
     * property.
     */
    private fun clearEnumerators() {
        getMainPaymentItem().expenseTypeId = 0
        item.projectId = 0
        item.workPackageId = 0
        item.folderId = 0
        item.customProperties.clear()
    }

    private fun refreshTransactionView() {
        // Transactions
        val buttonClearTransaction: View = binding.body.buttonClearTransaction
        if (item.statement != null) {
            // The filled style is applied first with an empty text, so the category set two lines
            // below is the text that stays.
            handleFilledTextView(binding.body.txtTransactions, "")
            val decimalFormat = DecimalFormat("0.00")
            // The sign is dropped and two decimals are kept, so an amount of -12.5 shows as
            // "12.50".
            val amount = decimalFormat.format(abs(item.statement!!.amountValue.toFloat().toDouble()))
            binding.body.txtTransactions.text = item.statement?.category
            binding.body.txtTransactionsAmount.text = String.format(
                getString(R.string.two_placeholders_formatted, amount, item.statement?.amountCurrency)
            )
            binding.body.txtTransactionsChange.setText(R.string.app_change)
            buttonClearTransaction.visibility = View.VISIBLE
        } else {
            handleEmptyTextView(
                binding.body.txtTransactions, getString(R.string.expense_transactions_missing)
            )
            binding.body.txtTransactionsAmount.text = ""
            buttonClearTransaction.visibility = View.GONE
        }
    }
}
