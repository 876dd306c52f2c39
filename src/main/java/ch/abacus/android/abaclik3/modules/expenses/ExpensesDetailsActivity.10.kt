package ch.abacus.android.abaclik3.modules.expenses

import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import ch.abacus.abaclik3.databinding.ActivityExpensesDetailsBinding
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.customfields.CustomFieldsManager
import ch.abacus.android.abaclik3.libs.data.ExpenseItem
import ch.abacus.android.abaclik3.libs.data.InvoiceItem
import ch.abacus.android.abaclik3.libs.data.MerchantItem
import ch.abacus.android.abaclik3.libs.data.TaxItem
import ch.abacus.android.abaclik3.libs.helpers.Account
import ch.abacus.android.abaclik3.libs.helpers.DocScanner
import ch.abacus.android.abaclik3.libs.helpers.propertyConstraints.PropertyConstraint
import ch.abacus.android.abaclik3.libs.helpers.propertyConstraints.PropertyConstraintManager
import ch.abacus.android.abaclik3.libs.ui.AbaEnumeratorDialog
import ch.abacus.android.abaclik3.libs.ui.AbaEnumerators
import ch.abacus.android.abaclik3.libs.ui.AbaLocationLookupDialog
import ch.abacus.android.abaclik3.libs.ui.AccountSelectionDialog
import ch.abacus.android.abaclik3.libs.ui.LookupLocationListener
import ch.abacus.android.abaclik3.libs.ui.PaymentChangeDialog
import ch.abacus.android.abaclik3.utils.CurrencyUtils
import com.google.android.material.snackbar.Snackbar
import com.google.common.collect.Lists
import org.koin.core.KoinComponent

class ExpensesDetailsActivity : AppCompatActivity(),
    View.OnClickListener,
    ExpensePaymentDialog.OnPaymentListener,
    ExpenseCommentsDialog.CommentsListener,
    ExpenseTaxDialog.OnTaxDialogListener,
    AccountSelectionDialog.AccountChangeListener,
    LookupLocationListener,
    ExpenseMerchantDialog.ExpenseMerchantListener,
    PaymentChangeDialog.PaymentChangeListener,
    NewPaymentDialog.PaymentAddedListener,
    DocScanner.CompanyInfoInterface,
    KoinComponent {
    lateinit var binding: ActivityExpensesDetailsBinding

    private var currentAccount: AbaCliKAccount? = null
    private var snackbar: Snackbar? = null
    lateinit var item: ExpenseItem
    private lateinit var customFieldsManager: CustomFieldsManager

    /**
     * Throws if the map has no WORK_PACKAGE entry. A work package also needs an allowed project
     * and a positive project id.
     */
    private fun canHaveWorkPackage(map: HashMap<PropertyConstraintManager.Property, PropertyConstraint>) = map[PropertyConstraintManager.Property.WORK_PACKAGE]!!.constraint != PropertyConstraint.Constraint.NONE && canHaveProject(map) && item.projectId > 0
    private fun canHaveFolder() = item.account.type == Account.Type.PERSONAL
    private fun canHaveTag() = item.account.type == Account.Type.ABACUS &&
            ExpensesHelper.isTagRequired(MerchantItem.Category.fromId(getMainPaymentItem().merchantGroupId)) && tags.isNotEmpty()

    /**
     * Empty when the merchant group has no MCG enumerator; otherwise expense types restricted to
     * that group, shown as tags.
     */
    private val tags: List<Enumerator?>
        get() {
            return dbHelper.getEnumeratorToRemoteId(
                item.account.id,
                Enumerator.Type.MCG,
                Integer.valueOf(getMainPaymentItem().merchantGroupId).toString()
            )?.let {
                val enumerators = AbaEnumerators(AbaEnumerators.EnumeratorType.EXPENSE_TYPE)
                enumerators.account = dbHelper.getAccountToId(item.account.id)
                enumerators.setRestrictingEnumerators(arrayListOf(it))
                enumerators.restrictEnumeratorsWhenNoCombinationConstraintsAvailable = true
                enumerators.layout = AbaEnumeratorDialog.Layout.TAGS
                enumerators.results
            } ?: ArrayList()
        }

    private fun refreshAccountView() {
        if (item.account != null) {
            binding.body.txtCompanyName.text = item.account.name
        } else {
            binding.body.txtCompanyName.setText(R.string.acc_personal)
        }
        binding.body.txtCompanyChange.setText(R.string.app_change)
    }

    private fun refreshCustomerView() {
        val showTextPanel = currentAccount?.typeEnum == AbaCliKAccount.Type.ABANINJA
        val addressPanel = binding.body.txtAddressPanel
        val addressTextView = binding.body.txtAddressesName
        val changeBtn = binding.body.txtAddressesChange

        if (showTextPanel) {
            addressPanel.visibility = View.VISIBLE
            // The label starts as "customer missing" and is replaced only when a stored contact
            // matches; the early return stops at the first match.
            if (item.contactId != -1L) {
                val contacts = dbHelper.getContacts(currentAccount?.id)
                handleEmptyTextView(addressTextView, getString(R.string.customer_missing))
                changeBtn.setText(R.string.app_change)
                contacts?.forEach { contact ->
                    if (contact.id == item.contactId) {
                        handleFilledTextView(addressTextView, contact.label)
                        return
                    }
                }
            } else {
                changeBtn.setText(R.string.app_add)
            }
        } else {
            // Accounts other than ABANINJA carry no customer, so the contact id is reset to 0 and
            // the panel is hidden.
            this.item.contactId = 0
            addressPanel.visibility = View.GONE
        }
    }

    private fun refreshCustomFieldsView() {
        // Expense type and project enumerators; either may be null.
        val enumerators = dbHelper.getEnumeratorToId(getMainPaymentItem().expenseTypeId) as Enumerator? to dbHelper.getEnumeratorToId(item.projectId) as Enumerator?
        val allEnumerators = Lists.newArrayList<Enumerator>(enumerators.toList())
        // No account means no property definitions are loaded.
        val properties = item.account?.let { getExpensesManager().loadUserFieldsPropertyDefinitions(it.id, Item.Type.EXPENSE, allEnumerators) }
        customFieldsManager.populateView(properties, item.customProperties)
        binding.body.customFieldsContainer.visibility = if (item.customProperties.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun refreshButtonsView() {
        // Upload is offered only for account types that can sync.
        if (getAccountManager().hasSyncableType(currentAccount))
            binding.body.btnUpload.visibility = View.VISIBLE
        else binding.body.btnUpload.visibility = View.GONE
    }

    /**
     * Only for countries with a zero or negative rate. Keeps one tip tax in step with the last
     * TIPS payment's amount, and removes it when no tip payment is left.
     */
    private fun createTaxForTipIfNecessary() {
        var tipApplyable = false
        getTaxRatesManager().getRatesForCountry(getCountryCode()).forEach {
            if (it != null && it.rate <= 0) tipApplyable = true
        }
        if (tipApplyable) {
            val tipPayment = item.payments.findLast { it.merchantGroupId == MerchantItem.Category.TIPS.id }
            val tipTax = item.taxes.findLast { it.isTip }
            if (tipPayment != null) {
                if (tipTax == null) item.taxes.add(TaxItem(0.0, tipPayment.amount, true))
                else tipTax.setAmount(tipPayment.amount)
            } else {
                tipTax?.let { item.taxes.remove(it) }
            }
        }
    }

    /**
     * Caps every non-tip tax that exceeds the main payment, recomputing it from its rate as the
     * tax contained in that gross amount. Tip taxes keep the tip amount.
     */
    private fun adjustTaxes() {
        val paymentAmount = getMainPaymentItem().amount
        item.taxes.forEach {
            if (it.amount > paymentAmount && !it.isTip) it.setAmount(CurrencyUtils.getTaxFromBrutto(it.rate, paymentAmount))
        }
    }

    private fun updateCreditorAndTaxCode(result: ExpenseItem) {
        if (result.creditor != null) {
            this.item.creditor = result.creditor
            // An empty tax code from the result keeps the current one.
            if (!result.taxCode.isNullOrEmpty()) this.item.taxCode = result.taxCode
            refreshViews(true)
        } else {
            refreshViews(false)
        }
    }

    private fun fillInvoiceItemWithExpenseItem(invoiceItem: InvoiceItem): InvoiceItem {
        // Fills the invoice only when it has no amount and no creditor name or address, so values
        // already on it are never overwritten.
        if (invoiceItem.amount == 0 && invoiceItem.creditorAddress.name == null && invoiceItem.creditorAddress.address == null) {
            invoiceItem.amount = item.mainAmount
            invoiceItem.creditorAddress = item.creditor
        }
        return invoiceItem
    }

    override fun onPause() {
        super.onPause()
        // The map view gets lifecycle calls only while visible; onDestroy forwards before super.
        if (binding.body.mapMain.visibility == View.VISIBLE) binding.body.mapMain.onPause()
        snackbar?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        if (binding.body.mapMain.visibility == View.VISIBLE) binding.body.mapMain.onResume()
    }

    override fun onDestroy() {
        if (binding.body.mapMain.visibility == View.VISIBLE) binding.body.mapMain.onDestroy()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // Resumes the action that asked for the permission, chosen by request code.
            LOCATION_REQUEST -> startRoutingActivity()
            CALL_REQUEST -> {
                AbaLocationLookupDialog
                    .newInstance(R.style.AbaBottomSheetDialog, item.creditor)
                    .display(this@ExpensesDetailsActivity)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        // Every menu item counts as handled; only home triggers back navigation.
        return true
    }

    override fun finish() {
        // Clears the shared scanned item so a later screen does not reuse it.
        ExpensesHelper.scannedExpenseItem = null
        // No enter animation; this screen slides down on exit.
        overridePendingTransition(0, R.anim.slide_down)
        super.finish()
    }

    /**
     * Request codes that tell the permission callbacks apart.
     */
    companion object {
        private val CALL_REQUEST = 1989
        private val LOCATION_REQUEST = 1971
    }


}
