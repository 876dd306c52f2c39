package ch.abacus.android.abaclik3.modules.expenses

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import ch.abacus.abaclik3.databinding.ActivityExpensesDetailsBinding
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.data.ExpenseItem
import ch.abacus.android.abaclik3.libs.data.MerchantItem
import ch.abacus.android.abaclik3.libs.helpers.DocScanner
import ch.abacus.android.abaclik3.libs.helpers.propertyConstraints.PropertyConstraintManager
import ch.abacus.android.abaclik3.libs.ui.AccountSelectionDialog
import ch.abacus.android.abaclik3.libs.ui.LookupLocationListener
import ch.abacus.android.abaclik3.libs.ui.PaymentChangeDialog
import ch.abacus.android.abaclik3.utils.AbaUtils
import ch.abacus.android.abaclik3.utils.CurrencyUtils
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.MarkerOptions
import java.util.Currency
import org.koin.core.KoinComponent

class ExpensesDetailsActivity() : AppCompatActivity(), KoinComponent,  View.OnClickListener, ExpensePaymentDialog.OnPaymentListener, ExpenseCommentsDialog.CommentsListener,
        ExpenseTaxDialog.OnTaxDialogListener, AccountSelectionDialog.AccountChangeListener, LookupLocationListener, ExpenseMerchantDialog.ExpenseMerchantListener, PaymentChangeDialog.PaymentChangeListener,
        NewPaymentDialog.PaymentAddedListener, DocScanner.CompanyInfoInterface {

    internal lateinit var binding: ActivityExpensesDetailsBinding
    private var isScanResult = false
    lateinit var item: ExpenseItem
    private var savedInstanceState: Bundle? = null

    /**
     * Rebuilds every section from item. Only a full refresh re-creates the map, since that path
     * calls the MapView lifecycle methods again.
     */
    private fun refreshViews(fullRefresh: Boolean) {
        refreshCategoryView()
        refreshExtraPaymentView()
        refreshToolbarView()
        refreshCommentsView()
        if (fullRefresh) {
            refreshLocationMapView()
        }
        refreshLocationAddressView()
        refreshCreditorContainer()
        refreshDateTimeView()
        refreshPaymentMethodView()
        refreshTransactionView()
        refreshReimbursableView()
        refreshBillableView()
        refreshEnumeratorViews()
        refreshAccountView()
        refreshCustomerView()
        refreshTaxRatesView()
        refreshTaxFreeRatesView()
        refreshCustomFieldsView()
        refreshButtonsView()
        refreshDocTypeView()
        handleDocTypeSelectorVisibility()
        setupDocTypeDropDown()
        handleYapealContainerVisibility()

        // The scan flag holds only until the first refresh completes, so scan-specific state
        // affects one refresh at most.
        isScanResult = false
        AbaUtils.hideKeyboard(this)
        handleTimeTextViewVisibility()
    }

    private fun refreshDocTypeView(){

        if (item.subType == ExpenseItem.SubType.Invoice){
            changeDropDownUIForInvoiceSelection()

        }else{
            changeDropDownUIForReceiptSelection()
        }
    }

    private fun refreshCategoryView() {
        ExpensesHelper.setCategories(this, item, binding.head.txtCategory)
        val txtSubCategory = binding.head.txtSubCategory
        val merchantCode = MerchantItem.Code.fromId(mainPaymentItem.merchantCodeId)
        val enumerator = dbHelper.getEnumeratorToId(mainPaymentItem.expenseTypeId)

        // Priority order: a known merchant code wins over the enumerator label. With neither, or a
        // null or empty label, the line is hidden.
        when {
            merchantCode != null -> {
                txtSubCategory.visibility = View.VISIBLE
                txtSubCategory.text = merchantCode.editedDesc
            }
            enumerator?.label?.isNotEmpty() == true -> {
                txtSubCategory.visibility = View.VISIBLE
                txtSubCategory.text = enumerator.label
            }
            else -> {
                txtSubCategory.visibility = View.GONE
            }
        }
    }

    private fun refreshExtraPaymentView() {
        val category = dbHelper.getEnumeratorToId(mainPaymentItem.expenseTypeId)
        val currency = category?.let { itemManager.getUnit(it) }
        // With no category, or a currency-type unit, the stored code is kept if Java knows it. A
        // category with any other unit overwrites it.
        if (category == null || currency?.type == ch.abacus.android.data.Unit.Type.CURRENCY) {
            // Fall back to CHF when the stored currency code is unknown
            val currencies = Currency.getAvailableCurrencies()
            if (currencies.find { it.currencyCode == item.currency } == null) {
                item.currency = "CHF"
            }
        } else {
            // Here the currency field receives the unit's name, or CHF when the category has no
            // unit.
            item.currency = currency?.name ?: "CHF"
        }

        // Only the second payment is shown as the extra payment; any further entries are not
        // displayed here.
        if (item.payments.size > 1) {
            val extraPayment = item.payments[1]
            var currencyAmount: String = CurrencyUtils.currencyAmountToView(extraPayment.amount) + " " + item.currency
            // A "+" marks an amount that is added on top of the total rather than already included
            // in it.
            if (!extraPayment.isIncludedInTotal) {
                currencyAmount = "+$currencyAmount"
            }
            binding.head.extraMerchantGroupImage.apply {
                visibility = View.VISIBLE
                setImageDrawable(ContextCompat.getDrawable(
                        this@ExpensesDetailsActivity, MerchantItem.Category.fromId(extraPayment.merchantGroupId).icon))
            }
            binding.head.extraPaymentLabel.apply {
                visibility = View.VISIBLE
                text = currencyAmount
            }
        } else {
            binding.head.extraMerchantGroupImage.visibility = View.GONE
            binding.head.extraPaymentLabel.visibility = View.GONE
        }
    }

    private fun refreshToolbarView() {
        binding.head.toolbarLayout.title = item.mainAmountText
    }

    private fun refreshCommentsView() {
        val enumerator = dbHelper.getEnumeratorToId(mainPaymentItem.expenseTypeId)
        val propertyConstraints = propertyConstraintManager.getPropertyConstraints(enumerator)
        val commentConstraint = propertyConstraints[PropertyConstraintManager.Property.COMMENT]
        // A missing constraint or a null minLength counts as 0, so a comment is mandatory only
        // when minLength is at least 1.
        val commentIsMandatory = (commentConstraint?.minLength?.toInt() ?: 0) > 0

        binding.head.txtAddComment.visibility = View.VISIBLE
        val comment = item.getComment(0)
        if (comment.isNotEmpty()) {
            // Shows at most 150 characters; the coerce keeps substring in range for shorter
            // comments. For example, 40 characters show in full, and 200 show the first 150.
            val displayedComment = comment.substring(0, comment.length.coerceAtMost(150))
            binding.head.txtAddComment.text = displayedComment
        } else {
            binding.head.txtAddComment.setText(R.string.expenses_comments)
            if (commentIsMandatory) {
                // The asterisk appears only on the placeholder, never after an entered comment.
                binding.head.txtAddComment.append("*")
            }
        }
    }

    internal fun refreshLocationMapView() {
        val mapView = binding.body.mapMain
        val mapFrame = binding.body.mapFrame
        val mapImage = binding.body.mapImage
        val latLng = item.creditor?.coords?.latLng
        // Three states: no coordinates hides the whole frame, coordinates without a snapshot show
        // a live map, and a snapshot shows a static bitmap.
        if (latLng == null) {
            mapFrame.visibility = View.GONE
            mapView.visibility = View.GONE
            mapImage.visibility = View.GONE
        } else if (item.creditor?.coords?.snapshot == null){
            mapFrame.visibility = View.VISIBLE
            mapView.visibility = View.VISIBLE
            mapImage.visibility = View.GONE

            // MapView must receive onCreate before getMapAsync and onResume to render. A null
            // bundle starts it fresh.
            mapView.onCreate(savedInstanceState)
            mapView.getMapAsync { googleMap ->
                MapsInitializer.initialize(this)
                googleMap.addMarker(MarkerOptions().position(latLng))
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng))
            }
            mapView.onResume()

        } else {
            mapFrame.visibility = View.VISIBLE
            mapImage.visibility = View.VISIBLE
            mapView.visibility = View.GONE
            mapImage.setImageBitmap(item.creditor?.coords?.snapshot)
        }
    }

}
