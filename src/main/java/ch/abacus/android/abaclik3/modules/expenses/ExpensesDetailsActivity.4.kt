package ch.abacus.android.abaclik3.modules.expenses

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import ch.abacus.abaclik3.databinding.ActivityExpensesDetailsBinding
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.data.ExpenseItem
import ch.abacus.android.abaclik3.libs.data.MerchantItem
import ch.abacus.android.abaclik3.libs.helpers.DocScanner
import ch.abacus.android.abaclik3.libs.ui.AccountSelectionDialog
import ch.abacus.android.abaclik3.libs.ui.LookupLocationListener
import ch.abacus.android.abaclik3.libs.ui.PaymentChangeDialog
import ch.abacus.android.abaclik3.utils.CurrencyUtils
import org.koin.core.KoinComponent

class ExpensesDetailsActivity : AppCompatActivity(), KoinComponent, View.OnClickListener, ExpensePaymentDialog.OnPaymentListener,
        ExpenseCommentsDialog.CommentsListener, ExpenseTaxDialog.OnTaxDialogListener,
        AccountSelectionDialog.AccountChangeListener, LookupLocationListener, ExpenseMerchantDialog.ExpenseMerchantListener,
        PaymentChangeDialog.PaymentChangeListener, NewPaymentDialog.PaymentAddedListener, DocScanner.CompanyInfoInterface {

    private lateinit var binding: ActivityExpensesDetailsBinding

    lateinit var item: ExpenseItem

    // Lists the tax entries with a zero rate; the section is hidden for non-receipts, routes and allowances.
    private fun refreshTaxFreeRatesView() {
        if (item.subType == ExpenseItem.SubType.Receipt &&
                getMainPaymentItem().merchantGroupId != MerchantItem.Category.ROUTE.id &&
                getMainPaymentItem().merchantGroupId != MerchantItem.Category.ALLOWANCE.id
        ) {

            binding.body.apply {
                val rateLayout = imgTaxfreeRates
                // Cleared first so that calling this refresh again does not stack duplicate rows.
                rateLayout.removeAllViews()
                handleFilledTextView(txtTaxfreeName, getString(R.string.taxfree_name))
                // Only a rate of exactly 0.0 counts as tax-free here; positive rates go to the VAT
                // section, so a negative rate shows in neither.
                txtTaxfreeChange.text = if (item.taxes.filter { v -> v.rate == 0.0 }
                        .isEmpty()) {
                    handleEmptyTextView(txtTaxfreeName, getString(R.string.taxfree_amounts_missing))
                    getString(R.string.app_add)
                } else {
                    handleFilledTextView(txtTaxfreeName, getString(R.string.taxfree_name))
                    getString(R.string.app_change)
                }

                item.taxes.filter { v -> v.rate == 0.0 }.forEach {
                    // The rate is a Double, so 7.7 shows as "7.7%" and a tax-free entry as "0.0%".
                    val rate = it.rate.toString() + "%"
                    val amount = CurrencyUtils.currencyAmountToView(it.amount) + " " + item.currency
                    val row = LayoutInflater.from(this@ExpensesDetailsActivity).inflate(R.layout.row_exp_tax_rates, null)
                    val taxRate = row.findViewById<TextView>(R.id.taxRate)
                    // Tip entries get the tip label appended, for example "7.7% (Tip)", so they
                    // stand apart from regular rates.
                    taxRate.text =
                            if (it.isTip) "$rate (" + getString(R.string.tip) + ")" else rate
                    val taxAmount = row.findViewById<TextView>(R.id.taxAmount)
                    taxAmount.text = amount
                    rateLayout.addView(row)
                }
            }
        } else {
            binding.body.taxFreeContainer.visibility = View.GONE
        }
    }


    // Lists the tax entries with a positive rate; the section is hidden for non-receipts, routes and allowances.
    private fun refreshTaxRatesView() {
        if (item.subType == ExpenseItem.SubType.Receipt &&
                getMainPaymentItem().merchantGroupId != MerchantItem.Category.ROUTE.id &&
                getMainPaymentItem().merchantGroupId != MerchantItem.Category.ALLOWANCE.id
        ) {
            binding.body.apply {
                taxContainer.visibility = View.VISIBLE

                // These run before the rows are built, because the rows below read item.taxes as
                // these calls leave it.
                createTaxForTipIfNecessary()
                adjustTaxes()

                // A null tax code shows as empty text rather than "null".
                txtTaxCode.text = item.taxCode ?: ""

                val rateLayout = imgTaxRates
                // Cleared first so that calling this refresh again does not stack duplicate rows.
                rateLayout.removeAllViews()

                handleFilledTextView(txtTaxName, getString(R.string.tax_name))

                // With no positive-rate entry, the label switches to the missing-rates text and
                // the action reads "add" instead of "change".
                txtTaxChange.text = if (item.taxes.filter { v -> v.rate > 0 }
                        .isEmpty()) {
                    handleEmptyTextView(txtTaxName, getString(R.string.vat_rates_missing))
                    getString(R.string.app_add)
                } else {
                    handleFilledTextView(txtTaxName, getString(R.string.tax_name))
                    getString(R.string.app_change)
                }

                item.taxes.filter { v -> v.rate > 0 }.forEach {
                    val rate = it.rate.toString() + "%"
                    val amount = CurrencyUtils.currencyAmountToView(it.amount) + " " + item.currency
                    val row = LayoutInflater.from(this@ExpensesDetailsActivity).inflate(R.layout.row_exp_tax_rates, null)
                    val taxRate = row.findViewById<TextView>(R.id.taxRate)
                    taxRate.text =
                            if (it.isTip) "$rate (" + getString(R.string.tip) + ")" else rate
                    val taxAmount = row.findViewById<TextView>(R.id.taxAmount)
                    taxAmount.text = amount
                    rateLayout.addView(row)
                }
            }
        } else {
            binding.body.taxContainer.visibility = View.GONE
        }
    }

    // With an imported transaction and fewer than two visible accounts, the first one is taken without asking.
    private fun showAccountDialog() {

        // Without an imported transaction, the selection dialog always opens, even when only one
        // account is visible.
        if (getMainPaymentItem().importedTransaction == null) {
            AccountSelectionDialog.newInstance(AccountSelectionDialog.Type.ACCOUNT_SELECTION, getUserAccount().availableAccounts.filterNot { it.isHidden },
                    item.account.id, getMainPaymentItem().importedTransaction
            ).display(this)
        } else {
            val accountList = getUserAccount().availableAccounts
                    .filterNot { it.isHidden }
            // Hidden accounts are excluded before counting, so one visible account is applied
            // directly through accountChanged.
            if (accountList.size < 2) {
                accountChanged(accountList[0])
            } else {
                // With several visible accounts, the deep-link variant of the dialog opens and
                // receives the imported transaction.
                AccountSelectionDialog.newInstance(AccountSelectionDialog.Type.DEEPLINK_TRANSACTION, accountList,
                        item.account.id, getMainPaymentItem().importedTransaction
                ).display(this)

            }
        }
    }

}
