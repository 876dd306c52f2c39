package ch.abacus.android.abaclik3.modules.expenses

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import ch.abacus.abaclik3.databinding.ActivityExpensesDetailsBinding
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.data.ExpenseItem
import ch.abacus.android.abaclik3.libs.data.MerchantItem
import ch.abacus.android.abaclik3.libs.data.PaymentMethodItem
import ch.abacus.android.abaclik3.libs.helpers.DocScanner
import ch.abacus.android.abaclik3.libs.ui.AccountSelectionDialog
import ch.abacus.android.abaclik3.libs.ui.LookupLocationListener
import ch.abacus.android.abaclik3.libs.ui.PaymentChangeDialog
import org.koin.core.KoinComponent

class ExpensesDetailsActivity :
    AppCompatActivity(), KoinComponent,
    View.OnClickListener,
    ExpensePaymentDialog.OnPaymentListener,
    ExpenseCommentsDialog.CommentsListener, ExpenseTaxDialog.OnTaxDialogListener,
    AccountSelectionDialog.AccountChangeListener,
    LookupLocationListener, ExpenseMerchantDialog.ExpenseMerchantListener,
    PaymentChangeDialog.PaymentChangeListener, NewPaymentDialog.PaymentAddedListener,
    DocScanner.CompanyInfoInterface {

    private lateinit var binding: ActivityExpensesDetailsBinding
    lateinit var item: ExpenseItem

    fun refreshLocationAddressView() {
        var creditorName: String? = null
        if (item.creditor != null) {
            val creditorStreet = if (TextUtils.isEmpty(item.creditor.address)) {
                ""
            } else {
                item.creditor.address
            }
            val creditorStreetNumber = if (TextUtils.isEmpty(item.creditor.number)) {
                ""
            } else {
                item.creditor.number
            }
            creditorName = item.creditor.name
            showTextView(creditorName, binding.body.txtCreditorName)
            showTextView("$creditorStreet $creditorStreetNumber", binding.body.txtCreditorAddress1)

            // postcode and town
            val creditorPostcode =
                if (TextUtils.isEmpty(item.creditor.postcode)) "" else item.creditor.postcode
            val creditorCity =
                if (TextUtils.isEmpty(item.creditor.town)) "" else item.creditor.town
            // The postcode and its separating space are added only when a postcode exists, e.g.
            // "8000" and "Zurich" give "8000 Zurich", while no postcode gives just "Zurich".
            val creditorAddress: String = if (!creditorPostcode.isNullOrEmpty()) {
                "$creditorPostcode $creditorCity"
            } else {
                creditorCity
            }
            showTextView(creditorAddress, binding.body.txtCreditorAddress2)

            // country
            val creditorCountry = item.creditor.country
            showTextView(creditorCountry, binding.body.txtCreditorCountry)

            binding.body.txtCreditorChange.setText(R.string.app_change)
        } else {
            // Without a creditor all fields are blanked and the action label switches from change
            // to add.
            showTextView("", binding.body.txtCreditorName)
            showTextView("", binding.body.txtCreditorAddress1)
            showTextView("", binding.body.txtCreditorAddress2)
            showTextView("", binding.body.txtCreditorCountry)
            binding.body.txtCreditorChange.setText(R.string.app_add)
        }


        // Clears the destination on the item itself whenever the main payment is not a route, so
        // the check below hides the route end block and the discarded address does not come back
        // on a later refresh.
        if (getMainPaymentItem().merchantGroupId != MerchantItem.Category.ROUTE.id) {
            // not a route
            item.destinationAddress = null
        }
        if (item.destinationAddress != null) {
            binding.body.routeEndContainer.visibility = LinearLayout.VISIBLE

            val endAddresseLine1 = "${item.destinationAddress?.thoroughfare ?: ""} ${
                item.destinationAddress?.subThoroughfare
                    ?: ""
            }".trim { it <= ' ' }
            showTextView(
                endAddresseLine1,
                binding.body.txtCreditorAddressEndAddress
            )

            val postCode = if (item.destinationAddress?.postalCode.isNullOrEmpty()) {
                ""
            } else {
                item.destinationAddress?.postalCode
            }
            val city = if (item.destinationAddress?.locality.isNullOrEmpty())
                ""
            else
                item.destinationAddress?.locality
            // The trim drops the separating space when either the postcode or the city is empty.
            val endAddresseLine2 = (postCode + " " + city).trim { it <= ' ' }
            showTextView(endAddresseLine2, binding.body.txtCreditorAddressEndLocation)
            binding.body.txtCreditorAddressEndCountry.text = item.destinationAddress?.countryCode
            // for routes the creditor name field shows the start location label
            val startLocationLabel = getString(R.string.route_txt_start_location)
            // Must run after the creditor block above: for routes it replaces the creditor name
            // shown there with the start location label.
            showTextView(startLocationLabel, binding.body.txtCreditorName)
        } else {
            binding.body.routeEndContainer.visibility = LinearLayout.GONE
        }
    }

    private fun refreshCreditorContainer() {
        // The location block is hidden for allowances, and for remotely processed items that have
        // no creditor, since there is nothing to show or add there.
        if (getMainPaymentItem().merchantGroupId == MerchantItem.Category.ALLOWANCE.id || (item.creditor == null && item.statusEnum == Item.Status.REMOTE_PROCESSED)) {
            binding.body.locationLayout.visibility = LinearLayout.GONE
        } else {
            binding.body.locationLayout.visibility = LinearLayout.VISIBLE
        }
    }

    private fun refreshDateTimeView() {
        // A timestamp of zero or less counts as unset and shows "???", like a null one.
        binding.body.txtTimestampDate.text = if (item.timestamp != null && item.timestamp!!.time > 0) {
            item.getFormattedTimestamp("EEE, dd. MMM yyyy")
        } else {
            "???"
        }
        binding.body.txtTimestampTime.text = if (item.timestamp != null && item.timestamp!!.time > 0) {
            item.getFormattedTimestamp("HH:mm")
        } else {
            "???"
        }
    }

    private fun formatYapealCard(item: PaymentMethodItem, txtTextView: TextView) {
        // mask all but the last four digits of the card number
        val cardNumber = if (item.cardNumber.isNullOrEmpty()) {
            ""
        } else {
            // Replaces everything before the last four characters with " *", e.g.
            // "1234567812345678" becomes " *5678", shown after the payment method label.
            item.cardNumber.replaceRange(0, item.cardNumber.length - 4, " *")
        }
        handleFilledTextView(txtTextView, getString(R.string.payment_method_yapeal) + cardNumber)
    }


}
