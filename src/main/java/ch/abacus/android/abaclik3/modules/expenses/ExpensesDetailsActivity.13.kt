package ch.abacus.android.abaclik3.modules.expenses

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import ch.abacus.abaclik3.databinding.ActivityExpensesDetailsBinding
import ch.abacus.android.abaclik2.activity.ActivityUtils
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.data.Statement
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.data.ExpenseItem
import ch.abacus.android.abaclik3.libs.data.ExpensePaymentItem
import ch.abacus.android.abaclik3.libs.data.InvoiceItem
import ch.abacus.android.abaclik3.libs.data.InvoiceItem.InvoiceType
import ch.abacus.android.abaclik3.libs.data.MerchantItem
import ch.abacus.android.abaclik3.libs.helpers.Account
import ch.abacus.android.abaclik3.libs.helpers.DocScanner
import ch.abacus.android.abaclik3.libs.helpers.propertyConstraints.PropertyConstraint.Constraint
import ch.abacus.android.abaclik3.libs.helpers.propertyConstraints.PropertyConstraintManager.Property
import ch.abacus.android.abaclik3.libs.ui.AbaLocationLookupDialog
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import ch.abacus.android.abaclik3.libs.ui.AbaTransactionLookupDialog
import ch.abacus.android.abaclik3.libs.ui.AccountSelectionDialog
import ch.abacus.android.abaclik3.libs.ui.LookupLocationListener
import ch.abacus.android.abaclik3.libs.ui.Notification
import ch.abacus.android.abaclik3.libs.ui.PaymentChangeDialog
import ch.abacus.android.abaclik3.modules.routing.GoogleMapsActivity
import ch.abacus.android.abaclik3.utils.ValidationErrorUtils
import ch.abacus.android.abaclik3.utils.hasLocationPermission
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.snackbar.Snackbar
import io.zerocopy.json.validator.SchemaViolation
import kotlin.math.abs
import kotlin.math.max
import org.koin.core.KoinComponent

class ExpensesDetailsActivity : AppCompatActivity(),
  KoinComponent,
  View.OnClickListener,
  ExpensePaymentDialog.OnPaymentListener,
  ExpenseCommentsDialog.CommentsListener,
  ExpenseTaxDialog.OnTaxDialogListener,
  AccountSelectionDialog.AccountChangeListener,
  LookupLocationListener,
  ExpenseMerchantDialog.ExpenseMerchantListener,
  PaymentChangeDialog.PaymentChangeListener,
  NewPaymentDialog.PaymentAddedListener,
  DocScanner.CompanyInfoInterface {

  lateinit var binding: ActivityExpensesDetailsBinding
  lateinit var item: ExpenseItem
  private var paymentChangeDialog: PaymentChangeDialog? = null

  private var snackbar: Snackbar? = null
  private var currentAccount: AbaCliKAccount? = null

  private fun saveOrUpdateItem() {
    // Only violations of ERROR severity mark the item INVALID; lesser ones still count as CREATED.
    val invalidItems = ValidationErrorUtils.getValidationErrors(item).any { it.severity == SchemaViolation.Severity.ERROR }

    if (!invalidItems) {
      item.statusEnum = Item.Status.CREATED
    } else {
      item.statusEnum = Item.Status.INVALID
    }

    // An id of zero or less means the item was never stored, so it is inserted rather than
    // updated.
    if (item.id <= 0) {
      saveItem()
    } else {
      updateItem()
    }

    // The flag is cleared only after the save, so edits made before it are not reported as
    // pending.
    item.resetModificationFlag()
  }

  private fun showMerchantDialog(
    category: MerchantItem.Category,
    code: MerchantItem.Code?,
    printItem: Enumerator
  ) {
    val accountId = item.account.id
    ExpenseMerchantDialog(accountId, category, code, printItem, false).display(this)
  }

  private fun showCommentDialog() {
    // Without an enumerator for the expense type there are no constraints, and every comment field
    // stays visible.
    val propertyConstraints =
      dbHelper.getEnumeratorToId(mainPaymentItem.expenseTypeId)?.let {
        propertyConstraintManager.getPropertyConstraints(it)
      }

    val commentItem = propertyConstraints?.get(Property.COMMENT)
    // A field is hidden only when its constraint is NONE; a missing entry counts as visible.
    val showComment = commentItem?.constraint != Constraint.NONE

    val internalCommentItem = propertyConstraints?.get(Property.INTERNAL_COMMENT)
    val showInternalComment = internalCommentItem?.constraint != Constraint.NONE

    val externalCommentItem = propertyConstraints?.get(Property.EXTERNAL_COMMENT)
    val showExternalComment = externalCommentItem?.constraint != Constraint.NONE

    ExpenseCommentsDialog.newInstance(
      item.comments,
      showComment,
      showInternalComment,
      showExternalComment
    ).display(this)
  }

  private fun showLocationDialog() {
    val allowedQrTypes = setOf(
      InvoiceType.QR_EU,
      InvoiceType.QR_CH
    )

    // For QR invoices whose creditor already has a country, the address cannot be edited, so a
    // warning is shown instead of the lookup.
    if (item.invoice != null &&
      item.subType == ExpenseItem.SubType.Invoice &&
      allowedQrTypes.contains((item.invoice as InvoiceItem).invoiceType) &&
      !item.creditor?.country.isNullOrEmpty()
    ) {
      // Any earlier snackbar is dismissed first, so only one warning is on screen.
      snackbar?.dismiss()

      val sbInfo = AbaNotification.showSnackbarExplicitly(
        Notification.Builder(binding.root, R.string.expenses_warning_address_not_editable)
          .setSeverity(Notification.Severity.WARNING)
          .setLength(Notification.NotificationLength.INDEFINITE)
          .setAction(
            Notification.NotificationAction(
              getString(R.string.app_ok),
              R.color.white, null
            )
          )
          .build()
      )

      // The warning stays until it is confirmed or the details are scrolled down.
      binding.body.root.setOnScrollChangeListener(LocationScrollListener(sbInfo))
    } else if (mainPaymentItem.merchantGroupId == MerchantItem.Category.ROUTE.id) {
      startRoutingActivity()
    } else if (hasLocationPermission(this, 1989)) {
      AbaLocationLookupDialog.newInstance(
        R.style.AbaBottomSheetDialog,
        item.creditor
      )
        .display(this)
    }
  }

  private fun startRoutingActivity() {
    val latitude = item.creditor?.coords?.latitude
    val longitude = item.creditor?.coords?.longitude
    val fromCoords = if (latitude != null && longitude != null) LatLng(latitude, longitude) else null
    val toCoords = item.getDestinationAddress()?.let { LatLng(it.latitude, it.longitude) }

    // Without start coordinates the map opens without a route; the destination may still be null.
    val intent: Intent = when (fromCoords) {
      null ->
        GoogleMapsActivity.createLbsIntent(
          this,
          ContextCompat.getColor(this, R.color.expenses_accent),
          true,
          false
        )

      else ->
        GoogleMapsActivity.createLbsIntent(
          this,
          fromCoords,
          toCoords,
          if (item.payments.size > 0) item.payments[0].amount.toLong() else -1L,
          null,
          ContextCompat.getColor(this, R.color.expenses_accent),
          true,
          item.isRoundTrip
        )
    }

    intent.putExtra(
      ActivityUtils.EXTRA_TRANSITION_ENTER,
      R.anim.slide_activity_left_in
    )
    intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in)

    startActivityForResult(intent, 123)
    overridePendingTransition(R.anim.slide_up, 0)
  }

  private fun showPaymentDialog() {
    ExpensePaymentDialog.newInstance(item).display(this)
  }

  private fun showPaymentChangeDialog(
    exchangeableTypes: List<Enumerator>,
    settlementCurrency: String?
  ) {
    // The dialog is kept in a field so that it can still be reached after it is shown.
    paymentChangeDialog =
      PaymentChangeDialog.newInstance(
        exchangeableTypes,
        mainPaymentItem,
        item.account,
        settlementCurrency
      )

    paymentChangeDialog!!.display(this)
  }

  /**
   * The tip is always the payment at index 1, with the main payment at index 0.
   */
  private fun setExtraAmount(tip: Int) {
    val hasTipItem = item.payments.size > 1
    // A zero tip removes any existing tip payment and never adds one.
    if (tip == 0) {
      if (hasTipItem) {
        item.payments.removeAt(1)
      }

      return
    }

    // An existing tip payment is updated in place, so repeated calls never add a second one.
    val tipItem = item.payments.getOrNull(1) ?: ExpensePaymentItem(
      0,
      null,
      MerchantItem.Category.TIPS.id,
      100005,
      false
    )

    tipItem.amount = tip

    if (!hasTipItem) {
      item.addPayment(tipItem)
    }
  }

  private fun showTransactionsDialog() {
    val selectionListener = object : AbaTransactionLookupDialog.OnTransactionSelectedListener {
      override fun onTransactionSelected(transaction: Statement) {
        item.statement = transaction
        item.currency = transaction.amountCurrency

        val merchantCodeId = transaction.merchantCategoryCode
        if (!merchantCodeId.isNullOrBlank()) {
          mainPaymentItem.merchantCodeId = merchantCodeId.toInt()
          // The merchant group follows from the code's group; an unknown code leaves the group
          // unchanged.
          MerchantItem.Code.fromId(mainPaymentItem.merchantCodeId)?.let {
            mainPaymentItem.merchantGroupId = MerchantItem.Category.fromId(it.mcgId).id
          }
        }

        if (mainPaymentItem.amount == 0) {
          // Amounts are held in hundredths, so a 12.50 transaction becomes 1250.
          mainPaymentItem.amount = (abs(transaction.amountValue) * 100).toInt()
          setExtraAmount(0)
        } else {
          // The difference is kept as a tip: with a transaction of 1250 and a main amount of 1000,
          // the tip is 250.
          val transactionAmount = (100 * abs(transaction.amountValue)).toInt()
          val tip = transactionAmount - mainPaymentItem.amount
          // If the main amount exceeds the transaction (1500 against 1250), the main amount is
          // lowered to 1250 and the tip payment is removed, because max(-250, 0) is 0.
          if (tip < 0) {
            mainPaymentItem.amount = (100 * abs(transaction.amountValue)).toInt()
          }

          setExtraAmount(max(tip, 0))
        }

        refreshViews()
      }
    }

    val accountId = currentAccount?.id
    val selectedCardNumber = mainPaymentItem.paymentMethod.cardNumber
    val statements = dbHelper.getAllTransactionsForCardNumber(accountId, selectedCardNumber)

    val dialog = AbaTransactionLookupDialog.Builder(
      selectionListener,
      accountId,
      selectedCardNumber,
      statements
    ).setInitialSelection(item.statement?.id ?: 0)
      .setIsRefresh(item.account.type != Account.Type.PERSONAL)
      .build()

    dialog.display(this)
  }

}

// Hides the warning snackbar once the user scrolls the details down.
private class LocationScrollListener(val sbInfo: Snackbar?) :
  NestedScrollView.OnScrollChangeListener {

  override fun onScrollChange(
    v: NestedScrollView,
    scrollX: Int,
    scrollY: Int,
    oldScrollX: Int,
    oldScrollY: Int
  ) {
    // Only a downward scroll closes the snackbar; scrolling up leaves it showing.
    if (oldScrollY < scrollY) {
      sbInfo?.dismiss()
    }
  }
}
